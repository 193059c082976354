/*
 * Fetches the favourites of the user a token identifies. OkHttp posts the token, and the datas
 * array of the reply is parsed into FavoriteBeans on the network thread. An empty message 1 then
 * tells MyFavoritePresenter to take the list.
 */
package model;

import android.os.Handler;
import android.os.Message;

import beans.FavoriteBeans;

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

import presenter.MyFavoritePresenter;

public class MyFavoriteModel {
    /**
     * Replaced wholesale by each successful reply; the handler reads this field rather than a
     * message payload, so the presenter gets whichever list was stored last.
     */
    private List<FavoriteBeans> list = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the model, which is where
     * MyFavoritePresenter.setList runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                MyFavoritePresenter.setList(list);
            }
        }
    };

    public void getList(String token) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        Request request = new Request.Builder()
                .url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/favorite_list.json")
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
                // The array is turned back into text and parsed again so fastjson can build typed
                // FavoriteBeans.
                list = JSON.parseArray(JSON.toJSONString(jsonArray), FavoriteBeans.class);
                handler.sendEmptyMessage(1);
            }
        });
    }
}
