package model;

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

import presenter.PersonPresenter;

public class PersonModel {

    private String url = "http://cbgcv2.scol.com.cn/chuanReport/mvnforum/updateUser.json";

    // 1 修改昵称结果，2 修改性别结果，arg1 为 code，网络错误时为 -1
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PersonPresenter.changeNameBack(msg.arg1);
            } else if (msg.what == 2) {
                PersonPresenter.changeSexBack(msg.arg1);
            }
        }
    };

    public void changeName(String nickname, String token) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        builder.add("nickname", nickname);
        update(builder, 1);
    }

    public void changeSex(String sex, String token) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        builder.add("sex", sex);
        update(builder, 2);
    }

    private void update(FormEncodingBuilder builder, final int what) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = Integer.parseInt(jsonObject.getString("code"));
                handler.sendMessage(msg);
            }
        });
    }
}
