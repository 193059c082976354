/*
 * Posts the mobile number and password to the login endpoint through OkHttp and turns the reply
 * into a Handler message, so LoginPresenter hears back on the thread that created the model. A
 * code of "0" yields a UserBeans parsed from datas. Any other code, or a network failure, yields a
 * message string.
 */
package model;

import android.os.Handler;
import android.os.Message;

import beans.UserBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import presenter.LoginPresenter;

public class LoginModel {

    private String url = "http://cbgcv2.scol.com.cn/chuanReport/mvnforum/login.json";

    // 1 登录成功(obj 为 UserBeans)，2 登录失败或网络错误(obj 为提示信息)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The casts choose the setLoginInfo overload: the UserBeans one for success and the
            // String one for error text.
            if (msg.what == 1) {
                LoginPresenter.setLoginInfo((UserBeans) msg.obj);
            } else if (msg.what == 2) {
                LoginPresenter.setLoginInfo(msg.obj.toString());
            }
        }
    };

    public void getLoginInfo(String name, String pass) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobile", name);
        builder.add("password", pass);
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Message.obtain takes a pooled message, which is filled here on the network
                // thread and handled later on the handler's thread.
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = "网络错误，检测网络是否正常";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                if ("0".equals(jsonObject.getString("code"))) {
                    msg.what = 1;
                    // datas is read back as a string and parsed again into a typed UserBeans.
                    msg.obj = JSON.parseObject(jsonObject.getString("datas"), UserBeans.class);
                } else {
                    msg.what = 2;
                    msg.obj = jsonObject.getString("message");
                }
                handler.sendMessage(msg);
            }
        });
    }
}
