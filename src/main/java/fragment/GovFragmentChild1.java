/*
 * Shows one scrolling list of GovBeans loaded through GovPresenter with 1 as the second argument,
 * and opens DetailActivity for a tapped item. The first page is requested when the view is
 * created, only if isFirstIn is false and a network is connected; further pages are requested by
 * the scroll listener when scrolling stops with the last item visible. Results come in through
 * setList, which builds a fresh GovAdapter and resets the page counter, and setMoreList, which
 * appends and advances it; setMsg shows a network-error toast. pageIndex and mContext are static,
 * so all instances of this class share them.
 */
package fragment;

import adapter.GovAdapter;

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

import beans.GovBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import presenter.GovPresenter;

import util.MyNetworkService;

import view.DetailActivity;

/**
 * 时政
 */

public class GovFragmentChild1 extends Fragment {
    private View view;
    private GovPresenter presenter;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GovAdapter adapter;
    /**
     * Page 0 of the same list address that the scroll listener builds for later pages.
     */
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=68&pageIndex=0";
    /**
     * Static, so the value is shared by all instances; setList resets it when page 0 arrives and
     * setMoreList advances it when a later page arrives.
     */
    private static int pageIndex = 0;
    private int lastVisibleItem;
    /**
     * Set in onAttach and used by setList to build the adapter; being static, it holds the Context
     * of the instance attached last.
     */
    private static Context mContext;
    public static GovFragmentChild1 Instance;

    /**
     * Only read before the first request; nothing in this class sets it.
     */
    public boolean isFirstIn = false;

    public GovFragmentChild1() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_state_child, null, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        presenter = new GovPresenter(this);
        // Without a network no request is made and no adapter exists, so the scroll listener below
        // does nothing until setList is called.
        if (!isFirstIn && MyNetworkService.isNetworkConnected(getActivity())) {
            presenter.getList(URL1, 1);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // adapter stays null until setList runs, so scrolling before the first page
                // arrives triggers nothing.
                if (adapter != null) {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItem + 1 == adapter.getItemCount()) {
                        adapter.changeMoreStatus(1);//正在加载更多
                        // Asks for the page after the last one received, so from 0 the first
                        // request is pageIndex=1 and a failed page is asked for again. Pages 1 to
                        // 19 are fetched; after that only status 2 is shown.
                        if (pageIndex < 19) {
                            presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=68&pageIndex=" + (pageIndex + 1), 1);
                        } else {
                            adapter.changeMoreStatus(2);//没有更多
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

    /**
     * Called with the first page: replaces any earlier adapter, dropping appended pages, and
     * resets pageIndex so the next scroll asks for page 1.
     */
    public void setList(final List<GovBeans> list) {
        pageIndex = 0;

        adapter = new GovAdapter(mContext, list);
        adapter.setOnItemClickListener(new GovAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getParentFragment is the hosting GovFragment, since this page lives in its child
                // fragment manager; the extras pass the tapped item's url, docid, channelId and
                // title.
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


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored in the static field so setList has a Context for the adapter.
        mContext = context;
    }

    public void setMoreList(List<GovBeans> mList) {
        // Counts pages received: when page 4 arrives, 3 becomes 4 and the next scroll asks for
        // page 5.
        pageIndex++;
        adapter.addMoreItem(mList);
        // Status 0 lets the next scroll to the bottom request another page.
        adapter.changeMoreStatus(0);//加载完成，可继续上拉
    }

    public void setMsg() {
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
