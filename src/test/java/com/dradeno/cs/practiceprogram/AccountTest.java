/*
 * Robolectric tests that drive the account screens end to end against NewsServer over HTTP: drawer
 * login, login input checks, registration with a sent code, profile edits, feedback, the about
 * screen and logout. State passes through the "data" SharedPreferences, which AppRunner's loggedIn
 * fills for a freshly registered user and which several tests clear to start logged out. Results
 * between activities are delivered by hand with receiveResult, and asynchronous answers are
 * awaited with waitFor. Avatar checks compare the centre pixel of the picture the server serves
 * with the one Glide put into an ImageView, allowing for RGB_565 loss.
 */
package com.dradeno.cs.practiceprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;
import view.AboutActivity;
import view.FeedbackActivity;
import view.MainActivity;
import view.PersonInfoActivity;
import view.RegisterActivity;

public class AccountTest extends AppRunner {
    /**
     * User fields compared with the server's login record; token is left out because its check is
     * whether the server accepts it, not equality.
     */
    private static final String[] USER_KEYS = {"avatar", "mobile", "nickname", "sex", "userid", "username"};

    @Test
    public void loginFromTheDrawerStoresTheUserAndRefreshesTheHeader() throws Exception {
        String mobile = loggedIn();
        // Clearing the preferences leaves a registered account on the server but a logged-out app,
        // so the header tap opens login.
        prefs().edit().clear().commit();
        MainActivity main = main();
        header(main).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.intent.getFlags());
        LoginActivity login = open(started.intent);
        text(login, R.id.edit_login_phone, mobile);
        text(login, R.id.edit_login_pwd, "pwd123");
        login.findViewById(R.id.btn_login).performClick();
        // Login runs asynchronously; waitFor idles the main looper until the activity finishes.
        waitFor(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());

        assertTrue(prefs().getBoolean("isLogin", false));
        // The stored token is proven by the server accepting it: favorite_list answers code "0".
        assertEquals("0", JSON.parseObject(call("chuanReport/mvnforum/favorite_list.json",
                "token=" + prefs().getString("token", ""))).getString("code"));
        JSONObject user = serverUser(mobile, "pwd123");
        for (String key : USER_KEYS) {
            assertEquals(key, user.getString(key), prefs().getString(key, null));
        }
        // Robolectric does not deliver activity results by itself, so the login result is handed
        // to MainActivity here.
        shadowOf(main).receiveResult(started.intent, 1, shadowOf(login).getResultIntent());
        int avatar = served(user.getString("avatar"));
        // The header image loads asynchronously through Glide; shown returns 0 until it has, so
        // this waits for a pixel match.
        waitFor(() -> near(shown(header(main)), avatar));
        assertEquals(user.getString("nickname"), name(main).getText().toString());
    }

    @Test
    public void loginChecksTheFieldsAndShowsTheServersRefusal() throws Exception {
        String mobile = loggedIn();
        prefs().edit().clear().commit();
        // LoginActivity is opened directly with the same flags value the drawer's intent carries.
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setFlags(1));
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        assertEquals("账号密码不能为空", ShadowToast.getTextOfLatestToast());
        // Dropping the first digit leaves 10 characters, e.g. 13900000001 becomes 3900000001,
        // which fails the length check.
        text(login, R.id.edit_login_phone, mobile.substring(1));
        text(login, R.id.edit_login_pwd, "pwd123");
        again(button);
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request started

        text(login, R.id.edit_login_phone, mobile);
        text(login, R.id.edit_login_pwd, "wrong1");
        again(button);
        // A wrong password: the server's refusal is shown as a toast, nothing is stored and the
        // screen stays open.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isLogin", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheSentCodeFillsInTheLoginFields() throws Exception {
        LoginActivity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setFlags(1));
        login.findViewById(R.id.tv_register).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = open(started.intent);
        // 136 plus the last eight digits of nanoTime, zero-padded: nanoTime 1234567890123 gives
        // 13667890123, always 11 digits.
        String phone = String.format("136%08d", System.nanoTime() % 100000000);
        text(register, R.id.edit_register_phone, phone);
        register.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the code it sent for each phone, so the test can read the real one.
        String code = NewsServer.CODES.get(phone);
        assertNotNull(code);

        // Picks a code that differs from the real one whatever it is.
        text(register, R.id.edit_register_code, code.equals("123456") ? "654321" : "123456");
        text(register, R.id.edit_register_pwd, "abc123");
        View button = register.findViewById(R.id.btn_register);
        button.performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        text(register, R.id.edit_register_code, code);
        // again waits out the double-click guard before the second tap, since a plain performClick
        // would be ignored.
        again(button);
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(started.intent, 1, shadowOf(register).getResultIntent());
        assertEquals(phone, ((TextView) login.findViewById(R.id.edit_login_phone)).getText().toString());
        assertEquals("abc123", ((TextView) login.findViewById(R.id.edit_login_pwd)).getText().toString());
        // The new account logs in on the server with the chosen password.
        assertEquals(phone, serverUser(phone, "abc123").getString("mobile"));
    }

    @Test
    public void profileChangesNicknameAndSexOnTheServer() throws Exception {
        String mobile = loggedIn();
        MainActivity main = main();
        header(main).performClick();
        PersonInfoActivity person = next(main);
        int avatar = served(prefs().getString("avatar", ""));
        waitFor(() -> near(shown((ImageView) person.findViewById(R.id.my_img)), avatar));
        TextView nickname = (TextView) person.findViewById(R.id.edit_nickname);
        // The screen shows the stored nickname as the field's hint, not its text.
        assertEquals(prefs().getString("nickname", null), nickname.getHint().toString());
        assertTrue(((RadioButton) person.findViewById(R.id.radio_male)).isChecked());

        // both changed, one tap: the nickname's answer comes first and must not undo the sex
        String name = "新昵称" + mobile.substring(7);
        nickname.setText(name);
        person.findViewById(R.id.radio_female).performClick();
        person.findViewById(R.id.btn_save_change).performClick();
        // Both preferences are awaited together, since the two updates are answered separately.
        waitFor(() -> "2".equals(prefs().getString("sex", null)) && name.equals(prefs().getString("nickname", null)));
        assertEquals(name, nickname.getHint().toString());
        assertTrue(((RadioButton) person.findViewById(R.id.radio_female)).isChecked());
        JSONObject user = serverUser(mobile, "pwd123");
        assertEquals(name, user.getString("nickname"));
        assertEquals("2", user.getString("sex"));

        // a user stored without a sex still opens the screen
        prefs().edit().remove("sex").commit();
        again(header(main));
        // next(main) opens the activity started by this second header tap, not the first one.
        assertTrue(((RadioButton) next(main).findViewById(R.id.radio_female)).isChecked());
    }

    @Test
    public void feedbackFromTheDrawerReachesTheServer() throws Exception {
        MainActivity main = main();
        drawer(main, R.id.menu_feedback);
        FeedbackActivity feedback = next(main);
        // nanoTime makes the content unique, so a last stored feedback that matches it shows this
        // submission arrived.
        String content = "反馈 " + System.nanoTime();
        text(feedback, R.id.edit_content, content);
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // A successful submit empties the input.
        assertEquals("", ((TextView) feedback.findViewById(R.id.edit_content)).getText().toString());
        assertEquals(content, lastFeedback());

        // refused, failed or answered with no JSON: the dialog closes and the text stays
        text(feedback, R.id.edit_content, "   ");
        again(feedback.findViewById(R.id.btn_submit));
        waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("   ", ((TextView) feedback.findViewById(R.id.edit_content)).getText().toString());
        // Real content again, so the failures below come from the network, not from the empty
        // check.
        text(feedback, R.id.edit_content, content);
        // offline points the proxy at a closed port and broken at a server answering 500 with
        // HTML; each runs the same submit.
        offline(() -> sendFeedbackAndSeeNetworkError(feedback));
        broken(() -> sendFeedbackAndSeeNetworkError(feedback));
        assertEquals(content, ((TextView) feedback.findViewById(R.id.edit_content)).getText().toString());
    }

    private static Object sendFeedbackAndSeeNetworkError(FeedbackActivity feedback) throws Exception {
        // Clears earlier toasts so an identical message from the previous failure cannot satisfy
        // the wait at once.
        ShadowToast.reset();
        again(feedback.findViewById(R.id.btn_submit));
        waitFor(() -> "网络错误，检测网络是否正常".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Returns null only to fit Callable.
        return null;
    }

    @Test
    public void aboutFromTheDrawerClosesWithItsToolbar() throws Exception {
        MainActivity main = main();
        drawer(main, R.id.menu_about);
        AboutActivity about = next(main);
        assertEquals("关于", ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        Toolbar toolbar = (Toolbar) about.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child, so every ImageButton child is
        // tapped.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndResetsTheHeader() throws Exception {
        loggedIn();
        // Set beforehand to check that logout keeps the welcome flag.
        prefs().edit().putBoolean("isFirstIn", true).commit();
        MainActivity main = main();
        int avatar = served(prefs().getString("avatar", ""));
        waitFor(() -> near(shown(header(main)), avatar));
        drawer(main, R.id.menu_exit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定退出当前账号？"));
        Button exit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        // Runs pending main-looper work before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs().getBoolean("isLogin", false));
        assertTrue(prefs().getBoolean("isFirstIn", false));
        for (String key : USER_KEYS) {
            assertFalse(key, prefs().contains(key));
        }
        assertFalse(prefs().contains("token"));
        // The header falls back to the default image resource.
        assertEquals(R.drawable.defualt_img, shadowOf(header(main).getDrawable()).getCreatedFromResId());
        assertEquals("用户名", name(main).getText().toString());

        drawer(main, R.id.menu_exit); // logged out: no new dialog
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private static ImageView header(MainActivity main) {
        return (ImageView) ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0)
                .findViewById(R.id.navigation_header_img);
    }

    private static TextView name(MainActivity main) {
        return (TextView) ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0)
                .findViewById(R.id.navigation_name_tv);
    }

    /**
     * Opens the drawer without animation, then idles the looper before and after the menu action
     * so posted work runs.
     */
    private static void drawer(MainActivity main, int item) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a NoDoubleClickListener view once more after its 1 s guard. */
    private static void again(View view) throws InterruptedException {
        // 1010 ms gives 10 ms of margin over the guard's second.
        Thread.sleep(1010);
        view.performClick();
    }

    private static JSONObject serverUser(String mobile, String password) throws Exception {
        // Logs in by posting the form to the server and returns the "datas" object of the answer.
        return JSON.parseObject(call("chuanReport/mvnforum/login.json", "mobile=" + mobile + "&password=" + password))
                .getJSONObject("datas");
    }

    /** Centre colour of the picture the server serves at the URL. */
    private static int served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Samples the centre pixel: a 100 by 80 bitmap is read at (50, 40).
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
    }

    /** Centre colour of the picture Glide put into the view, or 0. */
    private static int shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A crossfade wraps the loaded image in a TransitionDrawable whose layer 1 is the new
        // picture.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        if (!(drawable instanceof GlideBitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Equal up to Glide's RGB_565 decoding. */
    private static boolean near(int a, int b) {
        // RGB_565 keeps 5 bits for red and blue and 6 for green, so channels drift slightly and
        // differences under 9 pass; alpha must be 255, so a 0 from shown never matches.
        return Math.abs(Color.red(a) - Color.red(b)) < 9 && Math.abs(Color.green(a) - Color.green(b)) < 9
                && Math.abs(Color.blue(a) - Color.blue(b)) < 9 && Color.alpha(a) == 255;
    }

    @SuppressWarnings("unchecked")
    private static Object lastFeedback() throws Exception {
        // getDeclaredField with setAccessible reads the field whatever its access modifier; null
        // is passed to get because the field is static.
        Field field = NewsServer.class.getDeclaredField("FEEDBACK");
        field.setAccessible(true);
        List<Map<String, Object>> list = (List<Map<String, Object>>) field.get(null);
        // The last list entry's content is taken; an empty list throws.
        return list.get(list.size() - 1).get("content");
    }
}
