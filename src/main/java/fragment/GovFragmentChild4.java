/*
 * Shows a vertical list of items for channel 183, loaded through GovPresenter. onCreateView sets
 * up the list and asks for page 0. setList builds a new GovAdapter over that page and zeroes the
 * shared page counter, and setMoreList appends each later page and increments the counter.
 * Stopping a scroll at the last row requests the page after the counter, until page 19 has been
 * received. A tap on an item starts DetailActivity with that item's url, docId, channelId and
 * title.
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

public class GovFragmentChild4 extends Fragment{
    private View view;

    private GovPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * Static, so it is shared by all instances; setList resets it when page 0 arrives and
     * setMoreList advances it when a later page arrives.
     */
    private static int pageIndex = 0;
    /**
     * Initialized once with the class, right after pageIndex gets 0, so it always asks for
     * pageIndex=0.
     */
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=183&pageIndex=" + pageIndex;

    private static Context mContext;

    public static GovFragmentChild4 Instance;
    /**
     * Nothing here sets it; getList only sends its request while it is false.
     */
    public boolean isFirstIn = false;

    private GovAdapter adapter;

    /**
     * The static Instance is overwritten on every construction and so holds the latest fragment of
     * this class.
     */
    public GovFragmentChild4() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root makes the attach flag irrelevant; the inflated layout is what comes back.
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

                        // For example, with 20 items a stop at visible position 19 satisfies 19 +
                        // 1 == 20, so status 1 is set before the page check.
                        adapter.changeMoreStatus(1);
                        if (pageIndex < 19) {
                            // One past the last page received, so requests go for pages 1
                            // through 19 and a failed page is asked for again. The 4 matches the
                            // value getList passes.
                            presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=183&pageIndex=" + (pageIndex + 1),4);
                        } else {
                            // Once pageIndex is 19 or more, no request goes out and status 2
                            // overrides the 1 set above.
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
     * Passes code 4 with the URL; results arrive later through setList, not as a return value.
     */
    public void getList(String url){
        if(!isFirstIn) {
            presenter.getList(url,4);
        }
    }

    /**
     * After this reset the first load-more asks for page 1; clicks are resolved against this same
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
        // setList hands this static context to the adapter, so attachment has to come before
        // setList.
        mContext = context;
    }

    /**
     * Depends on the adapter created by setList. Each arriving page moves pageIndex up by one, for
     * example from 3 to 4, so the next request asks for page 5; status 0 clears the loading status
     * 1.
     */
    public void setMoreList(List<GovBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Pops a short network-error toast in the hosting activity.
     */
    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
