/*
 * Shows a paged list of subjects through SubjectPresenter and opens SubjectDetail for a tapped
 * row. onCreateView inflates the layout, then initView finds the views and creates the presenter,
 * and initEvent asks for the first page and wires up the listeners. The presenter's results arrive
 * through setList for the first page, setMoreList for each later one, and setMsg for errors.
 * Scrolling to the end of the list while it is idle asks for the next page until page 9 has been
 * loaded.
 */
package fragment;

import adapter.SubjectAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import beans.SubjectBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import presenter.SubjectPresenter;

import view.SubjectDetail;

public class SubjectFragment extends Fragment{
    /**
     * Every constructor call replaces this, so it always points at the newest instance.
     */
    public static SubjectFragment Instance;
    private View view;
    private RecyclerView recyclerView;
    private SubjectAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private SubjectPresenter presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lastVisibleItem;
    /**
     * Static, so the count carries over to later instances; setList resets it when page 0
     * arrives and setMoreList advances it when a later page arrives.
     */
    private static int pageIndex = 0;

    public SubjectFragment(){
        Instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subject,null,true);
        // initView has to run first, because initEvent uses the presenter, the RecyclerView and
        // the SwipeRefreshLayout that it sets up.
        initView();
        initEvent();

        return view;
    }

    private void initView(){
        recyclerView = (RecyclerView)view.findViewById(R.id.recycleview_subject);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        presenter = new SubjectPresenter(this);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefreshLayou);
    }

    private void initEvent(){
        // The first page is requested before the listeners are added; the scroll handler returns
        // early until setList has created an adapter.
        presenter.getList();
        //上拉加载更多监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null){
                    return;
                }
                // This is recomputed when the state changes, so the idle check sees the final
                // position and not a value left over from the last scroll step.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 10 rows, an idle list whose last visible position is 9 gives 9 + 1 == 10,
                // which triggers a load; any gap from the end skips it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()){
                    adapter.changeMoreStatus(1);
                    // Asking for one past the last page received fetches pages 1 to 9, and a
                    // failed page again. After that the footer shows status 2 and no more
                    // requests are made.
                    if (pageIndex < 9){
                        // Only the page number is passed here; the presenter builds the request
                        // from it.
                        presenter.getMoreList(pageIndex + 1);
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

        //下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only stops the refresh spinner. No data is fetched again, so pulling down
                // leaves the list and pageIndex as they are.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Makes a new adapter over mList and installs it, dropping any rows added before. Resetting
     * pageIndex means the next scroll load asks for page 1.
     */
    public void setList(final List<SubjectBeans> mList){
        pageIndex = 0;
        adapter = new SubjectAdapter(mList,getActivity());
        adapter.setOnItemClickListener(new SubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the url of the clicked entry is passed on.
                Intent intent = new Intent(getContext(),SubjectDetail.class);
                intent.putExtra("url",mList.get(position).url);
                startActivity(intent);
            }
        });
        if (adapter!=null){
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Assumes an adapter already exists from setList. The footer status goes back to 0 so that a
     * later scroll to the end can trigger another load.
     */
    public void setMoreList(List<SubjectBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Reports the failure with a short toast and leaves pageIndex alone, so the same page is
     * requested again on the next scroll to the end.
     */
    public void setMsg(){
        Toast.makeText(getActivity(),"网络错误，检测网络是否正常",Toast.LENGTH_SHORT).show();
    }
}
