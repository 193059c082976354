/*
 * Shows one paged list of news entries, fetched through StatePresenter with the tag 5.
 * onCreateView builds a vertical RecyclerView and asks for page 0 through getList. Results come
 * back through three public methods: setList installs a new adapter and resets the page count,
 * setMoreList appends a page and advances it, and setMsg reports a network error. Scrolling to the
 * end of the list while it is idle asks for the next page, up to page 15.
 */
package fragment;

import adapter.StateAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import beans.StateBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import presenter.StatePresenter;

import view.DetailActivity;

public class StateFragmentChild5 extends Fragment{
    /**
     * Every constructor call overwrites this, so it refers to the most recently created instance.
     */
    public static StateFragmentChild5 Instance;
    private View view;
    /**
     * Set in onAttach and read by setList to build the adapter; being static, it holds the context
     * of whichever instance attached last.
     */
    private static Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private StateAdapter adapter;
    private StatePresenter presenter;
    private int lastVisibleItem;
    /**
     * Static, so the page count is shared with later instances of this class; setList resets it
     * when page 0 arrives.
     */
    private static int pageIndex = 0;
    /**
     * When true, getList does nothing, so onCreateView makes no first request.
     */
    public boolean isFirstIn = false;

    private static final String URL5 = "http://cbgcv2.scol.com.cn/wcm/cbgc/cityDocs.json?cityId=84&pageIndex=0";

    public StateFragmentChild5(){
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the third argument has no effect, and the inflated view is returned
        // unattached for the fragment to host.
        view = inflater.inflate(R.layout.fragment_state_child,null,true);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The presenter must exist before getList runs on the next line, and before any scroll
        // event can call getMoreList.
        presenter = new StatePresenter(this);
        getList(URL5);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null){
                    return;
                }
                // The position is read again here, so the check uses the layout as it stands once
                // scrolling has stopped.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // This fires only when scrolling stops with the last row showing: with 20 rows,
                // last visible position 19 gives 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()){
                    // Status 1 is set before the branch, and the else branch overwrites it with 2
                    // when no page remains.
                    adapter.changeMoreStatus(1);
                    // Asking for the page after the last one received covers pages 1 to 15, so
                    // page 0, already loaded from URL5, is not fetched again, but a failed page is.
                    if (pageIndex < 15){
                        // The tag 5 is the same one getList passes.
                        presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/cityDocs.json?cityId=84&pageIndex="+(pageIndex + 1),5);
                    }else {
                        adapter.changeMoreStatus(2);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        return view;
    }

    public void getList(String url){
        if (!isFirstIn){
            presenter.getList(url,5);
        }
    }
    /**
     * Builds a new adapter over list, replacing any earlier one, so the rows start again from this
     * page; the next scroll load then asks for page 1.
     */
    public void setList(final List<StateBeans> list){
        pageIndex = 0;
        adapter = new StateAdapter(mContext,list);
        adapter.setOnItemClickListener(new StateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The context comes from the parent fragment, so this fragment must be nested in
                // another fragment when a row is clicked; all four extras come from the clicked
                // entry of list.
                Intent intent = new Intent(StateFragmentChild5.this.getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("url", list.get(position).url);
                intent.putExtra("docId", list.get(position).docid);
                intent.putExtra("channelId", list.get(position).channelId);
                intent.putExtra("title", list.get(position).title);
                startActivity(intent);
            }
        });
        if (adapter!=null){
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The adapter is used without a check, so setList must have run first; the scroll handler asks
     * for more only once an adapter exists. The footer goes back to status 0 after the rows are
     * added.
     */
    public void setMoreList(List<StateBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Only shows a toast, so pageIndex is unchanged and the next scroll to the end asks for the
     * same page again.
     */
    public void setMsg(){
        Toast.makeText(getActivity(),"网络错误，检测网络是否正常",Toast.LENGTH_SHORT).show();
    }
}
