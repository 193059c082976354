/*
 * Shows a vertical list of items for channel 184 fetched through GovPresenter. onCreateView
 * prepares the list and requests page 0. setList wraps that page in a new GovAdapter and zeroes
 * the shared page counter, and setMoreList appends a later page and bumps the counter. When
 * scrolling stops on the last row, the next page is requested only while fewer than 4 pages beyond
 * the first have arrived, so this channel stops at page 4. Tapping an item opens DetailActivity
 * with that item's url, docId, channelId and title.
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

import view.DetailActivity;

public class GovFragmentChild5 extends Fragment{
    private View view;

    private GovPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * Static, so it is shared across instances; setList resets it when page 0 arrives.
     */
    private static int pageIndex = 0;
    /**
     * Computed once during class initialization, after pageIndex is 0, so the first request is
     * always for pageIndex=0.
     */
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=184&pageIndex=" + pageIndex;

    private static Context mContext;

    public static GovFragmentChild5 Instance;
    /**
     * Assigned only from outside this class; true makes getList skip its request.
     */
    public boolean isFirstIn = false;

    private GovAdapter adapter;

    /**
     * Every new instance replaces the static Instance, leaving it on the newest fragment of this
     * class.
     */
    public GovFragmentChild5() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The attach flag is ignored with a null root, and the layout's own root view is returned.
        view = inflater.inflate(R.layout.fragment_state_child,null,true);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        presenter = new GovPresenter(this);
        getList(URL1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // scrolling stopped on the last item: load the next page
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && (lastVisibleItem + 1) == adapter.getItemCount()) {

                        // Say 8 items are shown and position 7 is the last visible: 7 + 1 == 8, so
                        // status 1 is set and the page limit is checked.
                        adapter.changeMoreStatus(1);
                        if (pageIndex < 4) {
                            // One past the last page received: load-more asks for pages 1 through
                            // 4 only, and again for a failed page. The 5 matches the one getList
                            // passes.
                            presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=184&pageIndex=" + (pageIndex + 1),5);
                        } else {
                            // Reached when pageIndex is 4 or more, so 2 overrides the 1 just set
                            // and nothing is requested.
                            adapter.changeMoreStatus(2);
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
     * Sends code 5 with the URL; the list arrives later through setList.
     */
    public void getList(String url){
        if(!isFirstIn) {
            presenter.getList(url,5);
        }
    }

    /**
     * With the counter at 0, the first load-more asks for page 1; item clicks read from this same
     * mList.
     */
    public void setList(final List<GovBeans> mList){
        pageIndex = 0;

        adapter = new GovAdapter(mContext,mList);
        adapter.setOnItemClickListener(new GovAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("url",mList.get(position).url);
                intent.putExtra("docId",mList.get(position).docid);
                intent.putExtra("channelId",mList.get(position).channelId);
                intent.putExtra("title",mList.get(position).title);
                startActivity(intent);
            }
        });
        if(adapter != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored statically for setList's adapter, so onAttach has to precede setList.
        mContext = context;
    }

    /**
     * Needs setList's adapter. Incrementing here moves the next request on: once pages 1 to 3 have
     * arrived, pageIndex is 3 and one more request, for page 4, is allowed. Status 0 replaces the
     * loading status 1.
     */
    public void setMoreList(List<GovBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Displays a brief network-error toast in the hosting activity.
     */
    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
