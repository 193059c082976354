/*
 * Shows one vertical, paged list: onCreateView sets up the RecyclerView and a StatePresenter and
 * asks for the first page. Results come back through setList for the first page and setMoreList
 * for later pages, and setMsg shows an error toast. A scroll listener asks for the next page when
 * scrolling stops on the last row, up to a fixed limit. Adapter status 1 marks loading, status 2
 * marks no more pages, and status 0 is set after a page is appended. Tapping a row opens
 * DetailActivity with that row's fields.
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

/**
 * Static fields here are shared by every instance of this class; paging state restarts when
 * setList receives page 0.
 */
public class StateFragmentChild1 extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Static, so every instance shares the context from the latest onAttach; setList gives it to
     * the adapter, so onAttach must run before setList.
     */
    private static Context mContext;
    private StatePresenter presenter;
    /**
     * Static, so all instances share it; setList resets it to 0 when page 0 arrives, and paging
     * resumes after the last page received.
     */
    private static int pageIndex = 0;
    private StateAdapter adapter;
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/cityDocs.json?" +
            "channelId=81&pageIndex=0";
    public static StateFragmentChild1 Instance;
    /**
     * Public; while it is false getList sends the request, so other code can set it to true to
     * skip the first load.
     */
    public boolean isFirstIn = false;

    public StateFragmentChild1() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the attach flag is ignored and the inflated layout root is returned.
        view = inflater.inflate(R.layout.fragment_state_child, null, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        presenter = new StatePresenter(this);
        getList(URL1);

        //RecycleView滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scrolling before setList has built an adapter is ignored.
                if (adapter != null) {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires only when scrolling settles with the last row visible: with 20 items,
                    // a last visible position of 19 gives 19 + 1 == 20.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.
                            getItemCount()) {
                        adapter.changeMoreStatus(1);//更改为正在加载更多
                        // The next page is pageIndex + 1, so after only page 0 the request is for
                        // page 1; once pageIndex reaches 19 nothing is requested, so at most pages
                        // 0 through 19 load.
                        if (pageIndex < 19) {
                            String url = "http://cbgcv2.scol.com.cn/wcm/cbgc/cityDocs.json?channelId" +
                                    "=81&pageIndex=" + (pageIndex + 1);
                            presenter.getMoreList(url, 1);
                        } else {
                            adapter.changeMoreStatus(2);//更改为不加载更多
                        }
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

    //对Fragment设置判断
    public void getList(String url) {
        if (!isFirstIn) {
            presenter.getList(url, 1);
        }
    }

    /**
     * Replaces any earlier adapter, so only this list is shown; recyclerView must already exist
     * from onCreateView.
     */
    public void setList(final List<StateBeans> list) {
        pageIndex = 0;
        adapter = new StateAdapter(mContext, list);
        adapter.setOnItemClickListener(new StateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The context comes from the parent fragment, so this fragment must be nested in
                // another fragment when a row is tapped.
                Intent intent = new Intent(getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("url",list.get(position).url);
                intent.putExtra("docId",list.get(position).docid);
                intent.putExtra("channelId",list.get(position).channelId);
                intent.putExtra("title",list.get(position).title);
                startActivity(intent);

            }
        });
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    //上拉加载更多的方法
    public void setMoreList(List<StateBeans> mList) {
        // Incremented before appending, so after page 3 arrives pageIndex is 3 and the next scroll
        // asks for page 4.
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }



}
