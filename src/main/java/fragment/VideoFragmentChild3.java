/*
 * Shows one channel's video entries in a vertical RecyclerView and pages through them as the user
 * scrolls. VideoPresenter is created with this fragment and request code 3. It calls back setList
 * with the first page, setMoreList with each later page, or setMsg on a network error. setList
 * builds the adapter with the context stored by onAttach, so it depends on onAttach having run
 * first. setMoreList in turn depends on setList having built the adapter. The constructor and
 * onAttach write static fields, so the latest instance and context are shared by every instance of
 * this class.
 */
package fragment;

import adapter.VideoAdapter;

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

import beans.VideoBeans;

import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import presenter.VideoPresenter;

import view.DetailActivity;

public class VideoFragmentChild3 extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=107&pageIndex=0";

    /**
     * Counts pages appended since the last first-page load: setList sets it to 0, setMoreList adds
     * 1, and the scroll listener asks for page pageIndex + 1. Being static, it is one counter for
     * all instances of this class.
     */
    private static int pageIndex = 0;

    private static Context mContext;
    private VideoPresenter presenter;
    private int lastVisibleItem;
    public boolean isFirstIn = false;
    public static VideoFragmentChild3 Instance;

    public VideoFragmentChild3(){
        Instance = this;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_state_child, null, true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview_state);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        presenter = new VideoPresenter(this);
        // If a caller sets isFirstIn to true before the view is created, the first-page request is
        // skipped and no adapter exists until setList is called.
        if (!isFirstIn) {
            presenter.getList(URL1, 3);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(adapter != null){
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires only when scrolling stops with the last adapter position on screen.
                    // For example, with 10 items, position 9 visible gives 9 + 1 == 10.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                        // loading
                        adapter.changeMoreStatus(1);
                        if (pageIndex < 4) {
                            // The next URL is URL1 with its final character cut off and the page
                            // number appended, so with pageIndex 0 the trailing "pageIndex=0"
                            // becomes "pageIndex=1". The limit of 4 allows pages 1 to 4; after
                            // four appends the footer switches to the no-more state.
                            presenter.getMoreList(URL1.substring(0,URL1.length()-1)+(pageIndex + 1),3);
                        }else{//没有加载更多了
                            adapter.changeMoreStatus(2);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps lastVisibleItem current while scrolling; the idle check reads the position
                // again anyway.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        return view;
    }

    public void setList(final List<VideoBeans> list) {
        // A fresh first page restarts paging, so the next scroll to the end asks for page 1 again.
        pageIndex = 0;
        adapter = new VideoAdapter(mContext, list);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the clicked entry from the list passed to setList. The intent uses the
                // parent fragment's context, so this fragment must be hosted inside another
                // fragment.
                Intent intent = new Intent(VideoFragmentChild3.this.getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("docId", list.get(position).docid);
                intent.putExtra("channelId", list.get(position).channelId);
                intent.putExtra("title", list.get(position).title);
                intent.putExtra("url", list.get(position).url);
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

    public void setMoreList(List<VideoBeans> mList) {
        // Needs the adapter built by setList. The counter rises before the items are added, so the
        // next request asks for the following page.
        pageIndex++;
        adapter.addMoreItem(mList);
        // ready to load more
        adapter.changeMoreStatus(0);
    }

    public void setMsg() {
        // Shows a short toast on the host activity; the footer status set by the scroll listener
        // is left as it is.
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
