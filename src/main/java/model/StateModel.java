/*
 * Loads paged regional news lists: getList and getMoreList both post to a URL the caller supplies,
 * tagged with what 1 or 3 and the page number. The reply's datas array is parsed into StateBeans
 * on the network thread and sent to the handler with the page in arg1. The handler then calls the
 * overridable setList or setMoreList on the thread that created the model, and LifeModel overrides
 * those two to reach LifePresenter.
 */
package model;

import android.os.Handler;
import android.os.Message;

import beans.StateBeans;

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
import java.util.List;

import presenter.StatePresenter;

/**
 * 市州列表，结果经 StatePresenter 交给对应页（arg1 为页号）；LifeModel 沿用它
 */
public class StateModel {
    public void getList(String url, int page) {
        request(url, page, 1);
    }

    public void getMoreList(String url, int page) {
        request(url, page, 3);
    }

    //与 VideoModel 一样的 POST 请求，message 1 为第一页，3 为加载更多
    private void request(String url, final int page, final int what) {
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
                Message message = Message.obtain();
                message.what = what;
                message.obj = JSON.parseArray(JSON.toJSONString(jsonArray), StateBeans.class);
                // The page travels in arg1 so the presenter can route the list; for example
                // getMoreList(url, 2) arrives as what 3 and arg1 2 and ends in setMoreList(list,
                // 2).
                message.arg1 = page;
                handler.sendMessage(message);
            }
        });
    }

    protected void setList(List<StateBeans> list, int page) {
        StatePresenter.setList(list, page);
    }

    protected void setMoreList(List<StateBeans> list, int page) {
        StatePresenter.setMoreList(list, page);
    }

    /**
     * Though declared after the methods, it is set up during construction, before any request can
     * be made; setList and setMoreList are called virtually, so a LifeModel's handler reaches its
     * overrides.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setList((List<StateBeans>) msg.obj, msg.arg1);
            } else if (msg.what == 3) {
                setMoreList((List<StateBeans>) msg.obj, msg.arg1);
            }
        }
    };
}
