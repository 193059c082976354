/*
 * Checks every channel of the four news tabs against the server's JSON: each channel's first row,
 * paging to its last page through the load-more footer, the intent a tapped row sends, and the
 * list rebuilt after its page leaves the pager's range. The video tab also checks that two answers
 * arriving together each land in their own list, and a separate test counts the redraw messages a
 * LoadingView keeps queued. The helpers choose a tab and find the shown pager, select a channel
 * page and return its list, fake a user's drag to the end, read the footer text and build expected
 * row titles.
 */
package com.dradeno.cs.practiceprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import fragment.VideoFragmentChild1;
import presenter.VideoPresenter;
import util.LoadingView;
import view.DetailActivity;
import view.MainActivity;

public class NewsTabsTest extends AppRunner {

    @Test
    public void govChannelsLoadPagesAndOpenArticles() throws Exception {
        MainActivity main = main();
        ViewPager pager = tab(main, 0);
        pageZero(pager, 68, 69, 181, 183, 184, 79, 189, 190);
        // The arguments are the pager index, the list endpoint used for the checks, the channel id
        // and the number of further pages. For example, Gov index 4 is channel 184, paged up to
        // page 4.
        pagesToEndThenTap(main, pager, 4, "bImgDocList.json", 184, 4);
    }

    @Test
    public void stateChannelsLoadPagesAndOpenArticles() throws Exception {
        MainActivity main = main();
        ViewPager pager = tab(main, 1);
        pageZero(pager, 81, 82, 83, 163, 84);
        pagesToEndThenTap(main, pager, 1, "cityDocs.json", 82, 5);
    }

    @Test
    public void lifeChannelsLoadPagesAndOpenArticles() throws Exception {
        MainActivity main = main();
        ViewPager pager = tab(main, 2);
        pageZero(pager, 97, 101, 98, 99, 100, 194);
        pagesToEndThenTap(main, pager, 5, "sImgDocList.json", 194, 1);
    }

    @Test
    public void videoChannelsLoadPagesAndOpenArticles() throws Exception {
        MainActivity main = main();
        ViewPager pager = tab(main, 3);
        pageZero(pager, 104, 106, 107, 195);
        pagesToEndThenTap(main, pager, 3, "keshi.json", 195, 3);

        // first pages of two channels asked for on one model answer together: each keeps its own
        RecyclerView first = channel(pager, 0);
        RecyclerView second = channel(pager, 1);
        waitFor(() -> withText(first, title(104, 0, 0)) != null && withText(second, title(106, 0, 0)) != null);
        // A second presenter for the video fragment asks for channels 107 and 195. The wait
        // expects the first list to show 107 and the second to show 195, so neither answer
        // overwrites the other.
        VideoPresenter presenter = new VideoPresenter(VideoFragmentChild1.Instance);
        presenter.getList("http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=107&pageIndex=0", 1);
        presenter.getList("http://cbgcv2.scol.com.cn/wcm/cbgc/keshi.json?channelId=195&pageIndex=0", 2);
        Thread.sleep(1000);  // both answers are in before the main looper hands on either
        waitFor(() -> withText(first, title(107, 0, 0)) != null && withText(second, title(195, 0, 0)) != null);
    }

    @Test
    public void footerLoadingViewKeepsOneRedrawGoingWhileAttached() throws Exception {
        MainActivity main = main();
        // Adding it with a 200x100 size attaches it to the window so it can draw.
        LoadingView loading = new LoadingView(main);
        ((ViewGroup) main.findViewById(R.id.content)).addView(loading, 200, 100);
        settle(50);
        Field field = LoadingView.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(loading);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Three draws must still leave exactly one redraw message queued, and detaching the view
        // must remove it.
        for (int i = 0; i < 3; i++) {
            loading.draw(new Canvas(bitmap));
        }
        assertEquals(1, queued(handler));
        ((ViewGroup) loading.getParent()).removeView(loading);
        assertEquals(0, queued(handler));
    }

    /** Messages waiting on the main looper for the handler. */
    private static int queued(Handler handler) throws Exception {
        // Walks the main queue's private linked list from mMessages through each message's next
        // field and counts those targeting this handler, including messages not yet due.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        head.setAccessible(true);
        Field next = Message.class.getDeclaredField("next");
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getTarget() == handler) {
                count++;
            }
        }
        return count;
    }

    private static ViewPager tab(MainActivity main, int position) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        // Idling lets the tab switch finish before the pager is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a pager that is shown counts, since other tabs' pagers can still be in the view
        // tree.
        ViewPager pager = shown(main.getWindow().getDecorView(), ViewPager.class);
        assertNotNull("no pager shown on tab " + position, pager);
        return pager;
    }

    private static void pageZero(ViewPager pager, int... channels) throws Exception {
        // Channel ids come in pager order. The count must match the adapter, and each page's first
        // row must be page 0 row 0 of its id.
        assertEquals(channels.length, pager.getAdapter().getCount());
        for (int i = 0; i < channels.length; i++) {
            RecyclerView list = channel(pager, i);
            String first = title(channels[i], 0, 0);
            waitFor(() -> withText(list, first) != null);
        }
    }

    /**
     * Loads every further page of one channel from the end of its list, after a first try that
     * fails, then taps a row of the last page; swiped away and back, the list starts over.
     */
    private static void pagesToEndThenTap(MainActivity main, ViewPager pager, int index,
                                          String path, int id, int lastPage) throws Exception {
        RecyclerView list = channel(pager, index);
        waitFor(() -> withText(list, title(id, 0, 0)) != null);
        // The first load-more runs offline and must fail without losing its place, so page 1 is
        // still the next page asked for afterwards.
        offline(() -> {
            scrollToEnd(list);
            settle(500);
            return null;
        });
        for (int page = 1; page <= lastPage; page++) {
            scrollToEnd(list);
            // Right after the scroll, the footer shows the loading text and its spinner.
            assertEquals("正在加载...", footer(list));
            assertEquals(View.VISIBLE, list.findViewById(R.id.footer_loading).getVisibility());
            String last = title(id, page, 9);
            waitFor(() -> {
                // Scrolls again on each try because new rows push the footer out of view.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return withText(list, last) != null && "上拉加载更多".equals(footer(list));
            });
            assertEquals(View.GONE, list.findViewById(R.id.footer_loading).getVisibility());
        }
        scrollToEnd(list);
        assertEquals("没有更多了", footer(list));
        assertEquals(View.GONE, list.findViewById(R.id.footer_loading).getVisibility());
        // Ten rows per page from page 0 to lastPage, plus the footer; for example, lastPage 4
        // gives 51.
        assertEquals(10 * (lastPage + 1) + 1, list.getAdapter().getItemCount());

        View row = withText(list, title(id, lastPage, 9));
        // Climbs from the title's TextView to the row that is a direct child of the list, since
        // that row's click listener sends the intent.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must carry row 9 of the last page exactly as the server returns it.
        JSONObject doc = JSON.parseObject(call("wcm/cbgc/" + path, "channelId=" + id + "&pageIndex=" + lastPage))
                .getJSONArray("datas").getJSONObject(9);
        assertEquals(doc.getString("url"), intent.getStringExtra("url"));
        assertEquals(doc.getString("docid"), intent.getStringExtra("docId"));
        assertEquals(doc.getString("channelId"), intent.getStringExtra("channelId"));
        assertEquals(doc.getString("title"), intent.getStringExtra("title"));

        // Moves far enough away that the channel's list is rebuilt: an index of 2 or more goes to
        // page 0, a lower index to the last page.
        channel(pager, index >= 2 ? 0 : pager.getAdapter().getCount() - 1);
        RecyclerView rebuilt = channel(pager, index);
        // The new list must start over from page 0, and its first load-more must fetch page 1.
        assertNotSame(list, rebuilt);
        waitFor(() -> withText(rebuilt, title(id, 0, 0)) != null);
        scrollToEnd(rebuilt);
        waitFor(() -> {
            rebuilt.scrollToPosition(rebuilt.getAdapter().getItemCount() - 1);
            return withText(rebuilt, title(id, 1, 9)) != null;
        });
    }

    private static RecyclerView channel(ViewPager pager, int position) {
        // Switches without animation and idles the looper so the page's fragment has a view, then
        // reads the list from the adapter's fragment at that position.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView()
                .findViewById(R.id.recycleview_state);
    }

    /** The user's drag to the end of the list: the listener sees the scroll stop with the footer in view. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // setScrollState is private. Setting DRAGGING and then IDLE gives scroll listeners the
        // state change a finished drag produces.
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // the frame that shows the new footer, drawn before the server's answer can be handled
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String footer(RecyclerView list) {
        // Returns null while the footer row is not bound.
        TextView footer = list.findViewById(R.id.tv_footer);
        return footer == null ? null : footer.getText().toString();
    }

    private static String title(int channel, int page, int row) {
        // The expected title for a row, built from the channel id, page and row index; for
        // example, title(184, 4, 9) is the last row of page 4 of channel 184.
        return "频道" + channel + " 第" + page + "页 第" + row + "条";
    }

    private static <T extends View> T shown(View view, Class<T> type) {
        // Depth-first search that skips hidden subtrees and returns the first shown view of the
        // requested type.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
