/*
 * Presents one channel of image documents in a vertical RecyclerView, allowing a single extra page
 * on pull-up. onCreateView configures the list and asks a LifePresenter for page 0. setList then
 * sets a new StateAdapter and resets the page count, and setMoreList appends the extra page. A
 * scroll listener requests that page when scrolling stops on the last row, and setMsg shows a
 * network-error toast.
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

public class LifeFragmentChild6 extends Fragment {

	private View view;

	private LinearLayoutManager linearLayoutManager;

	private RecyclerView recyclerView;

	private StateAdapter adapter;

	/**
	 * lastVisibleItem 最后一个可见的item
	 */
	private int lastVisibleItem;

	private static final String URL1 = "http://cbgcv2.scol.com.cn/wcm/cbgc//sImgDocList.json?channelId=194&pageIndex=0";

	private LifePresenter presenter;

	// 判断是否是第一次进入recycleview
	public boolean isFirstIn = false;

	/**
	 * The constructor stores each new instance here, so it holds the latest one.
	 */
	public static LifeFragmentChild6 Instance;

	/**
	 * Static, so it keeps the context from the most recent onAttach of any instance of this class.
	 */
	private static Context mContext;

	/**
	 * Pages appended after page 0. Here it only moves between 0 and 1, and it is shared by all
	 * instances of this class.
	 */
	private static int pageIndex = 0;

	public LifeFragmentChild6() {
		Instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_state_child, null, true);
		recyclerView = view.findViewById(R.id.recycleview_state);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		presenter = new LifePresenter(this);
		// Comes after the presenter is set up, since getList uses it. The request is made only
		// while isFirstIn is false.
		getList(URL1);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (adapter != null) {
					lastVisibleItem = linearLayoutManager
							.findLastVisibleItemPosition();
					// Both conditions must hold: scrolling is idle, and the last visible position
					// is the adapter's last. With 8 items, position 7 gives 7 + 1 == 8. Before
					// setList has created an adapter, the null check skips all of this.
					if (newState == RecyclerView.SCROLL_STATE_IDLE
							&& lastVisibleItem + 1 == adapter.getItemCount()) {
						// 1: loading more
						adapter.changeMoreStatus(1);
						// Page 0 is already loaded, so only page 1 can follow; once it has
						// arrived, every later load-more ends in status 2.
						if (pageIndex < 1) {
							// Asks for the page after the last one received, so the single
							// request is for page 1; the index advances only when a page arrives.
							presenter
									.getMoreList(
											"http://cbgcv2.scol.com.cn/wcm/cbgc//sImgDocList.json?channelId=194&pageIndex="
													+ (pageIndex + 1),
											6);
						} else {
							// 2: nothing more to load
							adapter.changeMoreStatus(2);
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = linearLayoutManager
						.findLastVisibleItemPosition();
			}
		});
		return view;
	}

	public void getList(String url) {
		if (!isFirstIn) {
			presenter.getList(url, 6);
		}
	}

	public void setList(final List<StateBeans> list) {
		// Resets the count so a new first page again allows its single follow-up page.
		pageIndex = 0;
		// Takes its context from onAttach, which must have run before the first list arrives.
		adapter = new StateAdapter(mContext, list);
		adapter.setOnItemClickListener(new StateAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(getParentFragment().getContext(),
						DetailActivity.class);
				// Uses the item at the clicked position in the list captured by setList and
				// forwards four of its fields.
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
		mContext = context;
	}

	public void setMoreList(List<StateBeans> mList) {
		// Incrementing to 1 here is what makes later pull-ups report status 2. Appending needs the
		// adapter created by setList.
		pageIndex++;
		adapter.addMoreItem(mList);
		// 0: ready to load more on pull-up
		adapter.changeMoreStatus(0);
	}

	// 网络失败，返回提示
	public void setMsg() {
		Toast.makeText(getActivity(), "网络错误，检测网络是否正常",
				Toast.LENGTH_SHORT).show();
	}

}
