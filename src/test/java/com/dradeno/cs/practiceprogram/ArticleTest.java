/*
 * Drives the article screen and the favourites and comments features as a user would, then checks
 * each result on screen against what the server's JSON endpoints return afterwards. The private
 * helpers do three jobs: they rebuild the expected intent from a channel 68 list answer, read
 * favourites and comments back through call, and read which drawable the star was made from.
 * openArticle has to run before any tap on the star, because it waits until the activity's private
 * favorite field is set by the detail answer. Each test starts with loggedIn(), and offline and
 * broken wrap steps whose requests fail or come back unusable.
 */
package com.dradeno.cs.practiceprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.SwipeLayout;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fragment.GovFragmentChild1;
import util.MyCircleProgressBar;
import view.CommentActivity;
import view.DetailActivity;
import view.MainActivity;
import view.MyFavorite;

public class ArticleTest extends AppRunner {

    /** The intent a tap on row i of Gov channel 68 sends. */
    private static Intent detailIntent(int i) throws Exception {
        // Row i of page 0 of channel 68. The four extras copied here are the ones a tap on that
        // row must send; note the JSON key docid becomes the extra docId.
        JSONObject row = JSON.parseObject(call("wcm/cbgc/bImgDocList.json", "channelId=68&pageIndex=0"))
                .getJSONArray("datas").getJSONObject(i);
        return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("url", row.getString("url"))
                .putExtra("docId", row.getString("docid")).putExtra("channelId", row.getString("channelId"))
                .putExtra("title", row.getString("title"));
    }

    /**
     * Reads the server's current favourite list with the stored token, so assertions check what
     * the server keeps rather than what the screen shows.
     */
    private static JSONArray favourites() throws Exception {
        return JSON.parseObject(call("chuanReport/mvnforum/favorite_list.json", "token=" + prefs().getString("token", "")))
                .getJSONArray("datas");
    }

    /**
     * Reads the first page of comments for the article named by the intent's docId and channelId;
     * callers find a comment just sent at index 0.
     */
    private static JSONArray comments(Intent detail) throws Exception {
        return JSON.parseObject(call("chuanReport/mvnforum/post_list.json", "docId=" + detail.getStringExtra("docId")
                + "&channelId=" + detail.getStringExtra("channelId") + "&pageIndex=0")).getJSONArray("datas");
    }

    /**
     * Robolectric records the resource a drawable was created from, so the star's state is
     * compared as R.drawable.collect or R.drawable.collected rather than by pixels.
     */
    private static int star(DetailActivity detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.img_collect)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the article and waits for docDetail.json's answer to reach the star. */
    private static DetailActivity openArticle(Intent intent) throws Exception {
        DetailActivity detail = open(intent);
        // The favorite field is private and is only filled once docDetail.json answers; polling it
        // through reflection keeps star taps from racing the load.
        waitFor(() -> {
            java.lang.reflect.Field f = DetailActivity.class.getDeclaredField("favorite");
            f.setAccessible(true);
            return f.get(detail) != null;
        });
        return detail;
    }

    private static void tapAndToast(View view, String toast) throws Exception {
        // Resetting first means an earlier toast with the same text cannot end the wait; only this
        // tap's toast can.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void articleFromANewsRowLoadsThePageAndAddsAndRemovesTheFavourite() throws Exception {
        loggedIn();
        MainActivity main = main();
        // The first row exists only after the Gov tab's first channel fragment has a view and its
        // list has bound position 0.
        waitFor(() -> GovFragmentChild1.Instance.getView() != null && ((RecyclerView) GovFragmentChild1.Instance.getView()
                .findViewById(R.id.recycleview_state)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) GovFragmentChild1.Instance.getView().findViewById(R.id.recycleview_state))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row tap must start DetailActivity with row 0's docId. getNextStartedActivity takes
        // the intent off the shadow's queue, and openArticle then opens it explicitly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        String docId = detailIntent(0).getStringExtra("docId");
        assertEquals(docId, intent.getStringExtra("docId"));

        DetailActivity detail = openArticle(intent);
        WebView web = detail.findViewById(R.id.webview);
        assertEquals(detailIntent(0).getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        MyCircleProgressBar progress = detail.findViewById(R.id.my_circle_progressbar);
        // Progress is driven directly through the WebChromeClient the activity installed: at 40
        // the circular bar stays visible, at 100 it is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // For a fresh user the star starts empty, fills after the add toast and stays clickable
        // for the next tap.
        assertEquals(R.drawable.collect, star(detail));
        tapAndToast(detail.findViewById(R.id.img_collect), "收藏成功");
        assertEquals(R.drawable.collected, star(detail));
        assertTrue(detail.findViewById(R.id.img_collect).isClickable());
        // The new favourite must come first in the server list and carry the row's title.
        assertEquals(docId, favourites().getJSONObject(0).getString("docid"));
        assertEquals(intent.getStringExtra("title"), favourites().getJSONObject(0).getString("title"));

        // Opening the same intent again must read the favourite back from the server, so the star
        // starts filled; removing it then empties the server list.
        DetailActivity again = openArticle(intent);
        assertEquals(R.drawable.collected, star(again));
        tapAndToast(again.findViewById(R.id.img_collect), "取消收藏成功");
        assertEquals(R.drawable.collect, star(again));
        assertTrue(favourites().isEmpty());
    }

    @Test
    public void commentIsSentAsMultipartAndListedInCommentActivity() throws Exception {
        loggedIn();
        // Rows 0, 3, 4, 5, 6 and 7 are spread across the tests, so no two tests share an article.
        Intent intent = detailIntent(3);
        DetailActivity detail = openArticle(intent);
        EditText talk = detail.findViewById(R.id.edit_talk);
        talk.setText("写得很好");
        tapAndToast(detail.findViewById(R.id.img_send), "评论成功");
        // A successful send clears the box; the wait then confirms img_send is clickable again.
        assertEquals("", talk.getText().toString());
        waitFor(() -> detail.findViewById(R.id.img_send).isClickable());
        // The stored comment carries the typed text plus the nickname and userid from prefs, which
        // ties the send to the logged-in account.
        JSONObject sent = comments(intent).getJSONObject(0);
        assertEquals("写得很好", sent.getString("content"));
        assertEquals(prefs().getString("nickname", ""), sent.getString("cuserNickname"));
        assertEquals(prefs().getString("userid", ""), sent.getString("cuserID"));

        detail.findViewById(R.id.img_comment).performClick();
        // The comment icon starts CommentActivity. Its list must match the server's comment count
        // and show the new text and the author in the first row.
        CommentActivity list = next(detail);
        RecyclerView rows = list.findViewById(R.id.recycleview_comment);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(comments(intent).size(), rows.getAdapter().getItemCount());
        assertTrue(texts(rows.getChildAt(0)).contains("写得很好"));
        assertTrue(texts(rows.getChildAt(0)).contains(prefs().getString("nickname", "")));
    }

    @Test
    public void failedOrBrokenAnswersLeaveTheArticleAndTheCommentUsable() throws Exception {
        loggedIn();
        Intent intent = detailIntent(7);
        // With no connection the detail load fails. A star tap must not crash, and a failed send
        // keeps the typed text and leaves send clickable for a retry.
        offline(() -> {
            DetailActivity detail = open(intent);
            settle(500);  // docDetail.json has failed
            detail.findViewById(R.id.img_collect).performClick();
            EditText talk = detail.findViewById(R.id.edit_talk);
            talk.setText("没发出去的评论");
            tapAndToast(detail.findViewById(R.id.img_send), "网络错误，检测网络是否正常");
            assertEquals("没发出去的评论", talk.getText().toString());
            assertTrue(detail.findViewById(R.id.img_send).isClickable());
            return null;
        });

        DetailActivity detail = openArticle(intent);
        // With broken answers the send shows the network-error toast. The comment screen shows its
        // request-error toast and never gets an adapter.
        broken(() -> {
            EditText talk = detail.findViewById(R.id.edit_talk);
            talk.setText("没发出去的评论");
            tapAndToast(detail.findViewById(R.id.img_send), "网络错误，检测网络是否正常");
            assertEquals("没发出去的评论", talk.getText().toString());
            ShadowToast.reset();
            detail.findViewById(R.id.img_comment).performClick();
            CommentActivity list = next(detail);
            waitFor(() -> "请求出错".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(((RecyclerView) list.findViewById(R.id.recycleview_comment)).getAdapter());
            return null;
        });
    }

    @Test
    public void loggedOutOrEmptyCommentOnlyToastsAndSendsNothing() throws Exception {
        loggedIn();
        prefs().edit().putBoolean("isLogin", false).commit();  // token kept: anything sent would reach the server
        Intent intent = detailIntent(4);
        DetailActivity detail = openArticle(intent);
        // While logged out, all three actions show the same not-logged-in toast, and the comment
        // icon must not start CommentActivity.
        tapAndToast(detail.findViewById(R.id.img_collect), "未登录，请先点击头像登录");
        EditText talk = detail.findViewById(R.id.edit_talk);
        talk.setText("未登录的评论");
        tapAndToast(detail.findViewById(R.id.img_send), "未登录，请先点击头像登录");
        tapAndToast(detail.findViewById(R.id.img_comment), "未登录，请先点击头像登录");
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The drawer's favourites item checks the same login flag: it toasts and starts nothing.
        MainActivity main = main();
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back in the logged-in state, text made only of spaces still counts as an empty comment.
        prefs().edit().putBoolean("isLogin", true).commit();
        Thread.sleep(1010);  // NoDoubleClickListener drops a second tap within 1 s
        talk.setText("   ");
        tapAndToast(detail.findViewById(R.id.img_send), "评论内容不能为空");
        // Gives any stray request time to land before the server is checked. Nothing may be added
        // to favourites or comments, and the star stays unchanged.
        settle(300);
        assertTrue(favourites().isEmpty());
        assertTrue(comments(intent).isEmpty());
        assertEquals(R.drawable.collect, star(detail));
    }

    @Test
    public void favouritesFromTheDrawerListAndASwipedRowDeletes() throws Exception {
        loggedIn();
        String token = prefs().getString("token", "");
        // Two favourites are added straight through the server, so the favourites screen has to
        // load them on its own.
        for (int i : new int[]{5, 6}) {
            Intent d = detailIntent(i);
            call("chuanReport/mvnforum/favorite_add.json", "token=" + token + "&docId=" + d.getStringExtra("docId")
                    + "&channelId=68&title=" + d.getStringExtra("title") + "&url=" + d.getStringExtra("url"));
        }
        MainActivity main = main();
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        MyFavorite favorite = next(main);
        ListView list = favorite.findViewById(R.id.listview);
        // Waits until exactly the two added rows are shown.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(texts(list).contains(detailIntent(5).getStringExtra("title")));
        assertTrue(texts(list).contains(detailIntent(6).getStringExtra("title")));

        SwipeLayout swipe = list.getChildAt(0).findViewById(R.id.swipe);
        // The first row's title is kept before deleting, so the checks can tell which row went
        // away.
        String gone = ((TextView) swipe.findViewById(R.id.tv_favorite_title)).getText().toString();
        // open(false) skips the swipe animation, and idling the looper lets the layout reach the
        // Open state.
        swipe.open(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SwipeLayout.Status.Open, swipe.getOpenStatus());
        tapAndToast(swipe.findViewById(R.id.tv_delete), "取消收藏成功");
        // The row must leave both the adapter and the server, and the remaining row must be the
        // one the server still holds.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, favourites().size());
        assertFalse(texts(list).contains(gone));
        assertTrue(texts(list).contains(favourites().getJSONObject(0).getString("title")));
    }
}
