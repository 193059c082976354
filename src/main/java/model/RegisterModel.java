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

import presenter.RegisterPresenter;

public class RegisterModel {

    // 1 验证码结果(arg1 为 code)，2 注册结果(arg1 为 code，obj 为提示信息)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                RegisterPresenter.getCodeBack(msg.arg1);
            } else if (msg.what == 2) {
                RegisterPresenter.registerBack(msg.arg1, msg.obj.toString());
            }
        }
    };

    public void getCheckCode(String phone) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobile", phone);
        post("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/checkCode.json", builder, 1);
    }

    public void register(String phone, String code, String password) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobile", phone);
        builder.add("code", code);
        builder.add("password", password);
        post("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/register.json", builder, 2);
    }

    private void post(String url, FormEncodingBuilder builder, final int what) {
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
                msg.obj = "网络错误，检测网络是否正常";
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = Integer.parseInt(jsonObject.getString("code"));
                msg.obj = jsonObject.getString("message");
                handler.sendMessage(msg);
            }
        });
    }
}
