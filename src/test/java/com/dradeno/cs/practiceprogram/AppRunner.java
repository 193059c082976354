package com.dradeno.cs.practiceprogram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.NewsServer;

import view.MainActivity;

/**
 * Plays the host's part for the tests and AppStart: runs the stand-in server unless the command line
 * names one, points the JVM at it with http.proxyHost/http.proxyPort, starts the activities the app asks for and waits for the
 * answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppRunner {
    static {
        // A server named by the command line (the README's start command) is used as it is.
        if (System.getProperty("http.proxyPort") == null) {
            try {
                int port = NewsServer.start(0).getAddress().getPort();
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(port));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int users;

    /** What the app's own launcher intent opens. */
    protected static Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** MainActivity, started as SplashActivity starts it. */
    protected static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Posts a form to the server's path, as the app's URLs name it, and returns the answer. */
    protected static String call(String path, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL("http://cbgcv2.scol.com.cn/" + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Registers a new user on the server, logs in and stores the user the way LoginActivity.loginBack
     * does; returns the user's mobile. The password is "pwd123".
     */
    protected static String loggedIn() throws IOException {
        String mobile = String.format("139%08d", ++users);
        call("chuanReport/mvnforum/checkCode.json", "mobile=" + mobile);
        call("chuanReport/mvnforum/register.json",
                "mobile=" + mobile + "&code=" + NewsServer.CODES.get(mobile) + "&password=pwd123");
        JSONObject user = JSON.parseObject(call("chuanReport/mvnforum/login.json",
                "mobile=" + mobile + "&password=pwd123")).getJSONObject("datas");
        SharedPreferences.Editor editor = prefs().edit().putBoolean("isLogin", true);
        for (String key : new String[]{"avatar", "mobile", "nickname", "sex", "token", "userid", "username"}) {
            editor.putString(key, user.getString(key));
        }
        editor.commit();
        return mobile;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, for up to 10 s of real time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Lets the main looper run for the given real time. */
    protected static void settle(long millis) throws InterruptedException {
        for (long i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action while every request the app sends fails: the proxy setting names a closed port. */
    protected static void offline(Callable<?> action) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        through(port, action);
    }

    /** Runs the action while a server that answers 500 with a page that is no JSON takes the app's requests. */
    protected static void broken(Callable<?> action) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] page = "<html>error</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            through(server.getAddress().getPort(), action);
        } finally {
            server.stop(0);
        }
    }

    private static void through(int port, Callable<?> action) throws Exception {
        String server = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ConnectionPool.getDefault().evictAll();
        try {
            action.call();
        } finally {
            System.setProperty("http.proxyPort", server);
            ConnectionPool.getDefault().evictAll();
        }
    }

    /** Creates, starts and resumes the activity that an intent the app sent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity that the given one started last, or returns null when it started none. */
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppRunner.<T>open(intent);
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown view whose text is the given one, or null. */
    protected static View withText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with the given text in the activity's window. */
    protected static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
