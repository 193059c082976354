/*
 * Shows another life channel's items as a vertical list that fetches more pages as the user
 * scrolls, inside a parent fragment. onCreateView builds the list and a LifePresenter bound to
 * this fragment, then asks for page 0. Results return through public methods: setList builds a new
 * StateAdapter and clears the page count, setMoreList adds a page and raises the count, and setMsg
 * signals failure. When scrolling stops on the last item the next page is requested, and tapping
 * an item starts DetailActivity with that item's fields.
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

import presenter.LifePresenter;

import view.DetailActivity;

public class LifeFragmentChild2 extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private LifePresenter presenter;
    private StateAdapter adapter;

    /**
     * Static, so every instance shares one page counter; setList resets it when page 0 arrives
     * and setMoreList advances it when a later page arrives.
     */
    private static int pageIndex = 0;
    private int lastVisibleItem;
    /**
     * Static, set in onAttach and passed to the adapter in setList, so the fragment must be
     * attached before results come in.
     */
    private static Context mContext;

    /**
     * getList is its only reader; when true, the page 0 request is not made.
     */
    public boolean isFirstIn = false;
    /**
     * Public static link to the instance constructed most recently, written by the constructor.
     */
    public static LifeFragmentChild2 Instance;
    private final static String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc//sImgDocList.json?channelId=101&pageIndex=0";

    public LifeFragmentChild2 (){
        super();
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no root given, the attach flag is ignored and the inflated layout is returned
        // directly as this fragment's view.
        view = inflater.inflate(R.layout.fragment_state_child, null, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Has to be set up before getList, which uses it; the 2 sent with each request tags it as
        // coming from this child.
        presenter = new LifePresenter(this);
        getList(URL1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Scrolling before the first page arrives finds no adapter and is ignored.
                if (adapter == null){
                    return;
                }

                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Passes only when the scroll has settled and the final item is on screen: 15
                // items, last visible position 14, 14 + 1 == 15.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // footer status 1: loading more
                    adapter.changeMoreStatus(1);

                    // One past the last page received: URL1 already fetched page 0, so the first
                    // load-more asks for page 1, the last one for page 19, and a failed page again.
                    if (pageIndex < 19) {
                        String url = "http://cbgcv2.scol.com.cn/wcm/cbgc//sImgDocList.json?channelId=101&pageIndex=" + (pageIndex + 1);
                        presenter.getMoreList(url, 2);
                    } else {
                        // footer status 2: no more pages
                        adapter.changeMoreStatus(2);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshes the last visible position while scrolling; onScrollStateChanged
                // recomputes it before it matters.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        return view;
    }

    public void getList(String url){
        if (!isFirstIn) {
            presenter.getList(url, 2);
        }
    }

    /**
     * Gets page 0 and installs a brand-new adapter, so anything shown before is replaced.
     */
    public void setList(final List<StateBeans> list){
        pageIndex = 0;
        adapter = new StateAdapter(mContext, list);
        adapter.setOnItemClickListener(new StateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The intent is built from the parent fragment's context, so this fragment must
                // live inside another; the tapped item is fetched by position from the list passed
                // to this setList call.
                Intent intent = new Intent(getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("url", list.get(position).url);
                intent.putExtra("docId", list.get(position).docid);
                intent.putExtra("channelId", list.get(position).channelId);
                intent.putExtra("title", list.get(position).title);
                startActivity(intent);
            }
        });
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private View view;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Extends the adapter created in setList, so setList has to run first; e.g. pageIndex 5, page
     * 6 arrives, pageIndex becomes 6 and the following request is for page 7.
     */
    public void setMoreList(List<StateBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        // footer status 0: ready to load more
        adapter.changeMoreStatus(0);
    }

    /**
     * Raises a short toast on the host activity that reports a network error and asks the user to
     * verify the connection.
     */
    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
