/*
 * Loads the paged topic list with GET requests whose page index is appended to the base URL.
 * getList always asks for page 0 and tags the reply as message 1; getMoreList asks for the given
 * page and tags it 3. The datas array is parsed into SubjectBeans on OkHttp's thread. The handler,
 * bound to the model's creating thread, passes the list to SubjectPresenter.
 */
package model;

import android.os.Handler;
import android.os.Message;

import beans.SubjectBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import presenter.SubjectPresenter;

/**
 * 专题列表，message 1 为第一页，3 为加载更多，2 为网络错误
 */
public class SubjectModel {
    /**
     * Ends with the page parameter name, so only the number is concatenated; getMoreList(2)
     * requests this base with 2 appended.
     */
    private String url = "http://cbgcv2.scol.com.cn/wcm/cbgc/subjectList.json?pageIndex=";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SubjectPresenter.setList((List<SubjectBeans>) msg.obj);
            } else if (msg.what == 2) {
                // A network failure carries no payload; the presenter only learns that the request
                // failed.
                SubjectPresenter.setMsg();
            } else if (msg.what == 3) {
                SubjectPresenter.setMoreList((List<SubjectBeans>) msg.obj);
            }
        }
    };

    public void getList() {
        request(0, 1);
    }

    public void getMoreList(int pageIndex) {
        request(pageIndex, 3);
    }

    private void request(int pageIndex, final int what) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url + pageIndex)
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
                List<SubjectBeans> beans = JSON.parseArray(JSON.toJSONString(jsonArray), SubjectBeans.class);
                // obtainMessage ties the message to this handler, so sendToTarget delivers it
                // there with the list as obj.
                handler.obtainMessage(what, beans).sendToTarget();
            }
        });
    }
}
