/*
 * Shows the second video channel as a paged RecyclerView list, fetched through VideoPresenter with
 * the tag 2. onCreateView builds the list, asks for page 0 unless isFirstIn is set, and adds a
 * scroll listener that loads the next page when the list comes to rest on its last row. setList
 * installs a new adapter for the first page, setMoreList appends each later page, and setMsg shows
 * a network error. Tapping a row opens DetailActivity with the fields of that entry.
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

public class VideoFragmentChild2 extends Fragment {
    /**
     * Every constructor call replaces this with the new instance.
     */
    public static VideoFragmentChild2 Instance;
    private View view;
    /**
     * Set in onAttach and read by setList when it builds the adapter; being static, it holds the
     * context of the last instance to attach.
     */
    private static Context mContext;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private VideoAdapter adapter;
    private VideoPresenter presenter;
    private int lastVisibleItem;
    /**
     * Static, so the count is shared across instances; setList resets it when page 0 arrives.
     */
    private static int pageIndex = 0;
    /**
     * When true, onCreateView does not make its first request.
     */
    public boolean isFirstIn = false;

    private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=106&pageIndex=0";

    public VideoFragmentChild2() {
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
            // The same tag 2 is passed to getMoreList in the scroll handler.
            presenter.getList(URL1, 2);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter == null) {
                    return;
                }
                // Taken again after scrolling stops, so the check sees the final layout.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The load fires only when the list is idle and its last row is visible: 12 rows
                // with last visible position 11 gives 11 + 1 == 12.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Status 1 is set first; the else branch replaces it with 2 once the page
                    // limit is reached.
                    adapter.changeMoreStatus(1);
                    // Asking for one past the last page received fetches pages 1 to 19 after
                    // page 0 from URL1, and a failed page again. Past 19 the footer switches to
                    // status 2.
                    if (pageIndex < 19) {
                        presenter.getMoreList("http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=106&pageIndex=" + (pageIndex + 1), 2);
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
     * Swaps in a new adapter over list and sets the page count back to 0, so the next load asks
     * for page 1.
     */
    public void setList(final List<VideoBeans> list) {
        pageIndex = 0;
        adapter = new VideoAdapter(mContext, list);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The context comes from the parent fragment, so this fragment must be nested, as
                // it is inside VideoFragment's pager. The extras are read from the clicked entry
                // of list.
                Intent intent = new Intent(VideoFragmentChild2.this.getParentFragment().getContext(), DetailActivity.class);
                intent.putExtra("docId", list.get(position).docid);
                intent.putExtra("channelId",list.get(position).channelId);
                intent.putExtra("title",list.get(position).title);
                intent.putExtra("url",list.get(position).url);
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
     * Needs the adapter that setList created; the scroll handler only asks for more once an
     * adapter exists. Resetting the footer to status 0 lets a later scroll load again.
     */
    public void setMoreList(List<VideoBeans> mList) {
        pageIndex++;
        adapter.addMoreItem(mList);
        adapter.changeMoreStatus(0);
    }

    /**
     * Shows a toast only; pageIndex stays the same, so the same page is requested again on the
     * next scroll to the end.
     */
    public void setMsg() {
        Toast.makeText(getActivity(), "网络错误，检测网络是否正常", Toast.LENGTH_SHORT).show();
    }
}
