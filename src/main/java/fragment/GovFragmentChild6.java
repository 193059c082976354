/*
 * Shows a vertical list of items for channel 79 obtained via GovPresenter. onCreateView sets up
 * the list and requests page 0. setList puts that page in a new GovAdapter and clears the shared
 * page counter, and setMoreList appends a later page and raises the counter. Each stop at the
 * bottom row requests the page after the counter until page 19 has been received. Tapping an item
 * launches DetailActivity carrying its url, docId, channelId and title.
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

public class GovFragmentChild6 extends Fragment{
    private View view;

    private GovPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * Static: one counter for all instances, reset by setList when page 0 arrives.
     */
    private static int pageIndex = 0;
    /**
     * Built once when the class initializes, after pageIndex is set to 0, so it stays fixed at
     * pageIndex=0.
     */
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=79&pageIndex=" + pageIndex;

    private static Context mContext;

    public static GovFragmentChild6 Instance;
    /**
     * Left to outside code; getList makes its request only while this is false.
     */
    public boolean isFirstIn = false;

    private GovAdapter adapter;

    /**
     * The static Instance is reassigned by every constructor call and keeps the latest fragment of
     * this class.
     */
    public GovFragmentChild6() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the root is null, the attach flag changes nothing and the inflated layout is
        // returned.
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

                        // With 15 items and position 14 last visible, 14 + 1 == 15, so the adapter
                        // gets status 1 before the page limit is tested.
                        adapter.changeMoreStatus(1);
                        if (pageIndex < 19) {
                            // Asks for the page after the last one received, so requests cover
                            // pages 1 through 19 and repeat a failed page. The 6 matches the value
                            // getList passes.
                            presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=79&pageIndex=" + (pageIndex + 1),6);
                        } else {
                            // Once pageIndex reaches 19, status 2 takes the place of 1 and no
                            // request is made.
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
     * Uses code 6 for the request; the result comes back through setList.
     */
    public void getList(String url){
        if(!isFirstIn) {
            presenter.getList(url,6);
        }
    }

    /**
     * The reset means the next load-more requests page 1; the click handler looks up positions in
     * this mList.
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
        // This static context feeds the adapter that setList builds, so onAttach must run first.
        mContext = context;
    }

    /**
     * Requires the adapter from setList. Each page received adds one, so after page 18 arrives,
     * pageIndex is 18 and page 19 is the last one requested. Status 0 clears the loading status.
     */
    public void setMoreList(List<GovBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Shows a short network-error toast against the hosting activity.
     */
    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
