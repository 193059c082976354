/*
 * Sends a document's detail, favourite add and remove, and comment post requests, and reports each
 * result through static methods of DetailPresenter. OkHttp callbacks finish on a background
 * thread, so they pack the result into a Message for the handler. The handler then runs the
 * presenter call on its own thread. It is built with Handler's no-argument constructor, so the
 * model must be created on a thread with a Looper, normally the main thread. Comment posts go
 * instead through an AsyncTask, whose onPostExecute already runs on the main thread.
 */
package model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import presenter.DetailPresenter;

import util.Util;

public class DetailModel {

    private String docDetailUrl = "http://cbgcv2.scol.com.cn/wcm/cbgc/docDetail.json";

    /**
     * Dispatches on msg.what. 1 carries the favourite flag from getDocDetail. 3 and 4 carry the
     * server code in arg1 and message text in obj, for a removal and an addition. 2, sent by every
     * network failure in this class, leads to no presenter call.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                DetailPresenter.setCollect(msg.obj.toString());
            }else if(msg.what == 2){
            }else if (msg.what == 3){
                DetailPresenter.cancelBack(msg.arg1, msg.obj.toString());
            }else if (msg.what == 4) {
                DetailPresenter.collectBack(msg.arg1, msg.obj.toString());
            }
        }
    };


    /**
     * Posts token, docId and a fixed clickType as form fields. Only datas.isFavorite from the
     * answer is used, and it reaches DetailPresenter.setCollect as a string.
     */
    public void getDocDetail(String docId, String token) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("token", token);
        formEncodingBuilder.add("docId", docId);
        formEncodingBuilder.add("clickType", "1");
        Request request = new Request.Builder()
                .url(docDetailUrl)
                .post(formEncodingBuilder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String response_str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(response_str);
                // The answer must hold a datas object; if it is absent, reading isFavorite from
                // the null result throws and no message is sent.
                jsonObject = jsonObject.getJSONObject("datas");
                String isFavorite = jsonObject.getString("isFavorite");
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = isFavorite;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Removes a favourite and reports the server's code and message through message 3 to
     * DetailPresenter.cancelBack.
     */
    public void cancelCollected(String docId, String token) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // These three entries go into the form body next to token and docIds, not into the request
        // headers.
        formEncodingBuilder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        formEncodingBuilder.add("Connection", "Keep-Alive");
        formEncodingBuilder.add("Accept-Encoding", "gzip");
        formEncodingBuilder.add("token", token);
        // The single document id is sent under the plural field name docIds.
        formEncodingBuilder.add("docIds", docId);
        Request request = new Request.Builder()
                .url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/favorite_delete.json")
                .post(formEncodingBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                msg.obj = jsonObject.getString("message");
                // code must be an integer string; for any other value parseInt throws and the
                // presenter is never called.
                msg.arg1 = Integer.parseInt(jsonObject.getString("code"));
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Adds a favourite by posting the document's id, channel, title and url with the token. The
     * answer's code and message reach DetailPresenter.collectBack through message 4.
     */
    public void collect(String docId, String token, String channelId, String title, String url) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // As in cancelCollected, these travel as form fields of the body rather than as headers.
        formEncodingBuilder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        formEncodingBuilder.add("Connection", "Keep-Alive");
        formEncodingBuilder.add("Accept-Encoding", "gzip");
        formEncodingBuilder.add("token", token);
        formEncodingBuilder.add("docId", docId);
        formEncodingBuilder.add("clickType", "1");
        formEncodingBuilder.add("channelId", channelId);
        formEncodingBuilder.add("title", title);
        formEncodingBuilder.add("url", url);
        formEncodingBuilder.add("doctype", "1");
        Request request = new Request.Builder()
                .url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/favorite_add.json")
                .post(formEncodingBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                msg.obj = jsonObject.getString("message");
                msg.arg1 = Integer.parseInt(jsonObject.getString("code"));
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the comment form as a map and hands it to MultiPartPostTask, which posts it as
     * multipart data off the main thread. cuserbyNickname is always sent empty. The task must be
     * started from the main thread, as AsyncTask requires.
     */
    public void submitTalk(String docId, String token, String channelId, String cuser_nickName, String content, String cuserId) {
        Map<String, String> params = new HashMap<>();
        params.put("docId", docId);
        params.put("channelId", channelId);
        params.put("cuserID", cuserId);
        params.put("clickType", "1");
        params.put("doctype","1");
        params.put("cuserNickname", cuser_nickName);
        params.put("cuserbyNickname", "");
        params.put("content", content);
        params.put("token", token);
        new MultiPartPostTask(params).execute("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/post_add.json");
    }

    /**
     * Static, so it holds no reference to the DetailModel that started it. The target URL comes as
     * the first execute argument, and the form fields come from the constructor.
     */
    public static class MultiPartPostTask extends AsyncTask<String, Object, String>{

        private Map<String, String> map;

        public MultiPartPostTask(Map<String, String> map){
            this.map = map;
        }

        @Override
        protected String doInBackground(String... params) {
            // response_str stays null when the post throws IOException or Util returns no result,
            // and onPostExecute then receives that null.
            Util.HttpResult result = null;
            String response_str = null;
            try {
                result = Util.doMultiPartDataPost(params[0], map, null);
                if (result != null) {
                    // The body is decoded as UTF-8 whatever the server declares.
                    response_str = result.getResponseString("UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response_str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject jsonObject;
            try {
                jsonObject = JSON.parseObject(s);
            } catch (RuntimeException e) {
                jsonObject = null;
            }
            // s is null when the post failed, and an answer that is no JSON counts the same;
            // submitBack then keeps the comment
            DetailPresenter.submitBack(jsonObject == null ? null : jsonObject.getString("message"));
        }
    }
}
