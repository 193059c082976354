/*
 * Fetches a list of video items from a given URL with an asynchronous OkHttp POST, parses the
 * response's "datas" array into VideoBeans, and hands the result to VideoPresenter through an
 * Android Handler. getList and getMoreList differ only in which field keeps the result and which
 * message code they send (1 or 3). Both put the caller's page number in arg1 so the presenter can
 * pick the target fragment. The Handler moves delivery off OkHttp's worker thread onto the looper
 * thread that constructed this model, which is where VideoPresenter's static methods then run.
 */
package model;

import android.os.Handler;
import android.os.Message;

import beans.VideoBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import presenter.VideoPresenter;

public class VideoModel {
    /**
     * Replaced, not appended, by each successful getList response.
     */
    private List<VideoBeans> list;
    /**
     * Replaced by each successful getMoreList response, independently of list.
     */
    private List<VideoBeans> more_list;

    public VideoModel() {
        list = new ArrayList<>();
        more_list = new ArrayList<>();
    }


    /**
     * Stores the parsed result in list and reports it with message 1, which carries that list.
     */
    public void getList(String url, final int page) {
        // A fresh client is built per request, so no connection pool or settings carry over
        // between calls.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // These three pairs go into the POST body as form fields; they are not set as HTTP request
        // headers.
        builder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        builder.add("Connection", "Keep-Alive");
        builder.add("Accept-Encoding", "gzip");
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The handler has no branch for code 2, so a failed request reaches no presenter
                // callback.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once; a non-JSON body or a missing "datas" key makes
                // the parse below throw on OkHttp's thread.
                String content = response.body().string();
                JSONObject jsonObject = JSON.parseObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                // The array is serialized back to text and parsed again to map each element onto
                // VideoBeans.
                list = JSON.parseArray(JSON.toJSONString(jsonArray), VideoBeans.class);
                Message message = Message.obtain();
                message.what = 1;
                message.obj = list;
                // Carries the page through unchanged; for example, page 3 makes VideoPresenter
                // update VideoFragmentChild3.
                message.arg1 = page;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Mirrors getList but stores the parsed result in more_list and reports it with message 3.
     */
    public void getMoreList(String url, final int page) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        builder.add("Connection", "Keep-Alive");
        builder.add("Accept-Encoding", "gzip");
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String content = response.body().string();
                JSONObject jsonObject = JSON.parseObject(content);
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                more_list = JSON.parseArray(JSON.toJSONString(jsonArray), VideoBeans.class);
                Message message = Message.obtain();
                message.what = 3;
                message.obj = more_list;
                message.arg1 = page;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The Handler binds to the Looper of the thread running the constructor, since it is built as
     * a field initializer, so that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 delivers a first load and code 3 delivers a further load; any other code is
            // dropped.
            if (msg.what == 1) {
                VideoPresenter.setList((List<VideoBeans>) msg.obj, msg.arg1);
            } else if (msg.what == 3) {
                VideoPresenter.setMoreList((List<VideoBeans>) msg.obj, msg.arg1);
            }
        }
    };
}
