/*
 * Shows the first video channel as a paged RecyclerView list, fetched through VideoPresenter with
 * the tag 1. onCreateView sets up the list, asks for page 0 unless isFirstIn is set, and adds a
 * scroll listener that asks for the next page whenever the list comes to rest on its last row.
 * setList installs a new adapter, setMoreList appends a later page, and setMsg reports a network
 * error. Tapping a row opens DetailActivity.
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

public class VideoFragmentChild1 extends Fragment {
    /**
     * Reassigned by every constructor call, so it refers to the latest instance.
     */
    public static VideoFragmentChild1 Instance;
    private View view;
    /**
     * Set in onAttach and read by setList; because it is static, every instance uses the context
     * from the last attach.
     */
    private static Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private VideoAdapter adapter;
    private VideoPresenter presenter;
    private int lastVisibleItem;
    /**
     * Static, so it is shared by new instances; setList resets it to 0 when page 0 arrives.
     */
    private static int pageIndex = 0;
    /**
     * When true, onCreateView makes no first request.
     */
    public boolean isFirstIn = false;

    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=104&pageIndex=0";

    public VideoFragmentChild1() {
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
        if (!isFirstIn) {
            // Tag 1 is also passed to getMoreList below, so both requests carry the same tag.
            presenter.getList(URL1, 1);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }
                // Read again once scrolling stops, so the check uses the current layout.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The load fires only when the list is idle and its last row is visible: with 15
                // rows, position 14 gives 14 + 1 == 15.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Status 1 is set first; when the page limit is reached, the else branch
                    // replaces it with 2.
                    adapter.changeMoreStatus(1);
                    // Requesting one past the last page received covers pages 1 to 19, because
                    // page 0 came from URL1, and repeats a failed page. At 19 the footer shows
                    // status 2 instead.
                    if (pageIndex < 19) {
                        presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=104&pageIndex=" + (pageIndex + 1), 1);
                    } else {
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

    /**
     * Replaces the adapter with a new one over list and resets the page count, so paging starts
     * over from page 1 after this page.
     */
    public void setList(final List<VideoBeans> list) {
        pageIndex = 0;
        adapter = new VideoAdapter(mContext, list);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The parent fragment supplies the context, so this fragment must be nested in
                // another fragment, as it is under VideoFragment. The extras are taken from the
                // clicked entry of list.
                Intent intent = new Intent(VideoFragmentChild1.this.getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("url", list.get(position).url);
                intent.putExtra("docId", list.get(position).docid);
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

    /**
     * The adapter comes from setList and is used without a check here; the scroll handler asks for
     * more only once an adapter exists. Resetting the footer to status 0 allows the next load.
     */
    public void setMoreList(List<VideoBeans> mList) {
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Only shows a toast; pageIndex is unchanged, so the next scroll to the end asks for the
     * failed page again.
     */
    public void setMsg() {
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
