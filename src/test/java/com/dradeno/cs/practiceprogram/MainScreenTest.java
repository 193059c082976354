/*
 * Checks MainActivity's own wiring: the bottom bar switching tab fragments together with the
 * toolbar title and colour, the drawer header's user state, the Gov indicator kept in step with
 * its pager, and the Subject tab's list with paging, detail and refresh. The helpers find the
 * single visible fragment in R.id.content, open the drawer and return its header, switch to the
 * Subject tab and wait for its first row, and fake the end of a scroll. Each test starts from
 * main(). The header test calls loggedIn() partway through to see the same screen for a stored
 * user.
 */
package com.dradeno.cs.practiceprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import fragment.GovFragment;
import fragment.LifeFragment;
import fragment.StateFragment;
import fragment.SubjectFragment;
import fragment.VideoFragment;
import view.MainActivity;
import view.PersonInfoActivity;
import view.SubjectDetail;

public class MainScreenTest extends AppRunner {

    /**
     * Scans the activity's fragments and keeps the visible one placed in R.id.content. Finding a
     * second one fails the test, so null means no tab fragment is shown.
     */
    private static Fragment shownFragment(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && f.isVisible()) {
                assertEquals("only one tab fragment is shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static View header(MainActivity main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // Opens the drawer without animation and idles the looper, so the header is in place
        // before callers read it.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
    }

    private static RecyclerView subjectList(MainActivity main) throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
        waitFor(() -> main.findViewById(R.id.recycleview_subject) != null
                && withText(main.findViewById(R.id.recycleview_subject), "专题 0-0") != null);
        return (RecyclerView) main.findViewById(R.id.recycleview_subject);
    }

    /**
     * Jumps to the last item, then calls RecyclerView's private dispatchOnScrollStateChanged with
     * IDLE. This lets scroll listeners react as they would when a drag ends, because
     * scrollToPosition alone reports no state change.
     */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(50);
        Method idle = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        idle.setAccessible(true);
        idle.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void bottomTabsSwitchFragmentTitleAndColour() throws Exception {
        MainActivity main = main();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        assertTrue(shownFragment(main) instanceof GovFragment);
        // Each row holds the bar index, the expected fragment class, the title text and the
        // toolbar colour resource. Gov comes last, so the loop also checks coming back to the
        // start tab.
        Object[][] tabs = {
                {1, StateFragment.class, "市州", R.color.blue},
                {2, LifeFragment.class, "生活", R.color.orange},
                {3, VideoFragment.class, "视频", R.color.purple},
                {4, SubjectFragment.class, "专题", R.color.teal},
                {0, GovFragment.class, "政务", R.color.colorPrimary}};
        for (Object[] tab : tabs) {
            bar.selectTab((Integer) tab[0]);
            settle(50);
            assertEquals(tab[1], shownFragment(main).getClass());
            assertEquals(tab[2], title.getText().toString());
            // The toolbar background must be a plain ColorDrawable, compared with the resolved
            // colour rather than the resource id.
            assertEquals(ContextCompat.getColor(main, (Integer) tab[3]),
                    ((ColorDrawable) toolbar.getBackground()).getColor());
        }

        // recreated, e.g. on rotation, after every tab was shown: the gov tab alone, as on a start
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationBar) controller.get().findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        // Tab 2 is chosen before recreate so that a leftover fragment would show. The count then
        // requires exactly one fragment in R.id.content, and it must be Gov.
        settle(50);
        MainActivity recreated = controller.recreate().get();
        settle(50);
        assertTrue(shownFragment(recreated) instanceof GovFragment);
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.content).count());
    }

    @Test
    public void drawerHeaderFollowsTheStoredUserAndOpensLoginOrProfile() throws Exception {
        MainActivity out = main();
        View header = header(out);
        TextView name = (TextView) header.findViewById(R.id.navigation_name_tv);
        ImageView img = (ImageView) header.findViewById(R.id.navigation_header_img);
        // The default picture is kept so the test can tell when the avatar has been replaced.
        Drawable defaultImg = img.getDrawable();
        settle(300);
        assertEquals("用户名", name.getText().toString());
        assertEquals(defaultImg, img.getDrawable());
        img.performClick();
        // While logged out, tapping the picture starts LoginActivity for a result, with request
        // code 1.
        ShadowActivity.IntentForResult login = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        // loggedIn changes the stored user, so a fresh main() is needed. The avatar is compared by
        // constant state because a loaded picture is a different drawable.
        loggedIn();
        MainActivity in = main();
        View inHeader = header(in);
        ImageView avatar = (ImageView) inHeader.findViewById(R.id.navigation_header_img);
        waitFor(() -> avatar.getDrawable() != null
                && avatar.getDrawable().getConstantState() != defaultImg.getConstantState());
        assertEquals(prefs().getString("nickname", "?"),
                ((TextView) inHeader.findViewById(R.id.navigation_name_tv)).getText().toString());
        // When logged in, the same picture opens PersonInfoActivity instead.
        avatar.performClick();
        assertEquals(PersonInfoActivity.class.getName(),
                shadowOf(in).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void govIndicatorTitlesAndPagerFollowEachOther() throws Exception {
        MainActivity main = main();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.indicator);
        // Tapping an indicator title moves the pager; this title sits at index 2.
        tap(main, "要闻");
        assertEquals(2, pager.getCurrentItem());
        // The reverse direction: paging to 5 must give title 5 its own colour and leave every
        // other title in title 0's colour.
        pager.setCurrentItem(5);
        settle(50);
        int marked = ((TextView) indicator.getChildAt(5)).getCurrentTextColor();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (i == 5) {
                continue;
            }
            int colour = ((TextView) indicator.getChildAt(i)).getCurrentTextColor();
            assertNotEquals("title " + i, marked, colour);
            assertEquals(((TextView) indicator.getChildAt(0)).getCurrentTextColor(), colour);
        }
    }

    @Test
    public void subjectsListLoadMoreOpenDetailAndRefresh() throws Exception {
        MainActivity main = main();
        RecyclerView list = subjectList(main);
        // Eleven rows are page 0's ten items plus the footer; after a load-more there are 21.
        assertEquals(11, list.getAdapter().getItemCount());

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        settle(50);
        // Position 20 is the footer, and page 1's last item sits just above it.
        assertTrue(texts(list).contains("专题 1-9"));
        assertTrue(texts(list).contains("上拉加载更多"));

        list.scrollToPosition(0);
        settle(50);
        // findContainingItemView turns the title's TextView into its row, so the row's own click
        // listener runs.
        list.findContainingItemView(withText(list, "专题 0-0")).performClick();
        SubjectDetail detail = next(main);
        // The detail page must load the url of the first item on page 0.
        String url = JSON.parseObject(call("wcm/cbgc/subjectList.json", "pageIndex=0"))
                .getJSONArray("datas").getJSONObject(0).getString("url");
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child, and clicking it must finish
        // the detail screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swiperefreshLayou);
        refresh.setRefreshing(true);
        // The refresh listener is read from SwipeRefreshLayout's private mListener and called
        // directly, as a pull would do; the spinner must be off afterwards.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void failedSubjectRequestShowsNetworkError() throws Exception {
        MainActivity main = main();
        // All Gov channel lists must finish loading first, so a later network-error toast can only
        // come from the Subject tab.
        List<Fragment> pages = shownFragment(main).getChildFragmentManager().getFragments();
        waitFor(() -> pages.stream().allMatch(f -> ((RecyclerView) f.getView().findViewById(R.id.recycleview_state)).getAdapter() != null));
        // No toast has appeared yet, so the one awaited inside offline must be new.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        offline(() -> {
            ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
            waitFor(() -> "网络错误，检测网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // The failed request leaves the subject list without an adapter.
        assertEquals(null, ((RecyclerView) main.findViewById(R.id.recycleview_subject)).getAdapter());
    }
}
