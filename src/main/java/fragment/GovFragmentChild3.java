/*
 * Shows a vertical list of items for channel 181, loaded through GovPresenter. onCreateView builds
 * the list and asks the presenter for page 0. setList installs a fresh GovAdapter for that page
 * and resets the static page counter, and setMoreList appends a later page and advances the
 * counter. The scroll listener reads the counter to choose the next page and stops requesting
 * after page 19. Tapping an item opens DetailActivity with the item's url, docId, channelId and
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

public class GovFragmentChild3 extends Fragment{
    private View view;

    private GovPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * Static, so every instance shares it; setList resets it when page 0 arrives and setMoreList
     * advances it when a later page arrives.
     */
    private static int pageIndex = 0;
    /**
     * Evaluated once when the class is initialized, after pageIndex has its initial 0, so this URL
     * always ends in pageIndex=0 no matter how the counter changes later.
     */
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=181&pageIndex=" + pageIndex;

    private static Context mContext;

    public static GovFragmentChild3 Instance;
    /**
     * Not assigned in this class; while it stays false, getList sends its request, and when true,
     * getList does nothing.
     */
    public boolean isFirstIn = false;

    private GovAdapter adapter;

    /**
     * Each construction overwrites the static Instance, so it points at the most recently created
     * fragment of this class.
     */
    public GovFragmentChild3() {
        Instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the attachToRoot flag has no effect, so the inflated layout itself is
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

                        // With 10 items, stopping with position 9 visible gives 9 + 1 == 10, so
                        // status 1 is set before deciding whether to fetch more.
                        adapter.changeMoreStatus(1);
                        // After page 19 has been received, later bottom scrolls only set status 2
                        // and send no request.
                        if (pageIndex < 19) {
                            // One past the last page received, so the first load-more asks for
                            // page 1, the last for page 19, and a failed page is asked for again.
                            // The trailing 3 matches the one passed to getList.
                            presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/bImgDocList.json?channelId=181&pageIndex=" + (pageIndex + 1),3);
                        } else {
                            // Status 2 replaces the 1 set just above once pageIndex has reached
                            // 19.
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
     * Requests the first page with code 3; any result comes back through setList rather than a
     * return value.
     */
    public void getList(String url){
        if(!isFirstIn) {
            presenter.getList(url,3);
        }
    }

    /**
     * Resetting to 0 makes the next load-more ask for page 1; the click listener below indexes
     * into this same mList.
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
        // Kept in the static mContext, which setList passes to the adapter, so onAttach must run
        // before setList.
        mContext = context;
    }

    /**
     * Needs the adapter from setList. After pages 1 and 2 arrive, pageIndex is 2 and the next
     * bottom stop asks for page 3; status 0 replaces the 1 set when loading began.
     */
    public void setMoreList(List<GovBeans> mList){
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Shows a short network-error toast using the hosting activity as context.
     */
    public void setMsg(){
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
