/*
 * Runs the launch screen: full-screen layout, analytics start, and the ad image saved by an
 * earlier launch shown at once. A one-shot 3 second Timer then routes to WelcomeActivity or
 * MainActivity by the isFirstIn preference, while an OkHttp POST fetches the current ad image
 * address and saves it to the "data" preferences for the next launch. The timer task and the
 * request's failure callback run off the main thread, so they only send a message to handler,
 * which starts the next activity and finishes this one on the main thread. A failed request
 * cancels the timer and goes straight to the main screen.
 */
package com.dradeno.cs.practiceprogram;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import util.MyNetworkService;

import view.MainActivity;
import view.WelcomeActivity;

public class SplashActivity extends AppCompatActivity {
  private static final String URL = "http://cbgcv2.scol.com.cn/wcm/cbgc/gotAd.json?width=1080&height=1920";


    private ImageView imageView;
    private SharedPreferences sharedPreferences;//引入sharedPreferences,应用程序的四大存储方式之一，将一些轻量级的数据保存到本地

    private Timer timer;//用于 定时任务他要执行什么操作都在TimerTask里实现，此版本作为计时作用


    /**
     * 自定义handler
     */
    //根据msg信息来判断跳转到什么界面，WelcomeActivity是我们启动App以后出现的“幻灯片”界面。MainActivity:是主界面（有listview的界面）
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//handleMessage实际上是一个回调函数，消息将发送给拥有该handler的对象去处理
            super.handleMessage(msg);

            Intent intent = new Intent();//简单的单一功能页面跳转

            // what 1 opens WelcomeActivity and what 2 opens MainActivity; both finish this screen
            // so back does not return to it, and any other value does nothing.
            if (msg.what == 1) { //判断标志位
                intent.setClass(SplashActivity.this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            } else if (msg.what == 2) {
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    //    onCreate生命周期方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,//全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);//启动的第一个ui界面
        // Analytics is configured and started here in onCreate, before the onResume and onPause
        // callbacks below report to it.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", "xiaomi");
        //用MobclickAgent友盟统计
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        imageView = (ImageView) findViewById(R.id.loading_img);
        // isFirstIn decides the route when the timer fires, and img_url holds the ad address
        // cached by an earlier launch.
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        timer = new Timer();//进行定时任务
        // Fires once after 3000 ms whether or not the ad request has finished, unless that request
        // fails first or the screen is destroyed. isFirstIn is read when the task fires, not when
        // it is scheduled.
        timer.schedule(new TimerTask() {//timer会在一定时间后调用某个任务
            @Override
            public void run() {
//                如果isFirstIn为true则给handler发送2（主界面），否则是1(欢迎界面)
                if (sharedPreferences.getBoolean("isFirstIn", false)) {     //false是默认值
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        }, 3000);//延迟的时间
        // Called after the timer is scheduled, so the 3 second countdown runs while the image
        // loads and the request is out.
        setLoadingImg();

    }

    /**
     * Shows the saved ad image at once, then, only when a network is connected, posts to URL and
     * saves a changed image address; the image shown during this launch is not reloaded, so a new
     * address appears from the next launch.
     */
    public void setLoadingImg() {
        Glide.with(this)
                .load(sharedPreferences.getString("img_url", ""))
                .into(imageView);

        if (MyNetworkService.isNetworkConnected(this)) {
            //        获取okHttpClient对象,OkHttpClient创建一个新的实例，可以用来配置
            OkHttpClient mOkHttpClient = new OkHttpClient();
            //        封装post内容，构建post——body,一个一个key-value形式添加的
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // These name/value pairs go into the form-encoded POST body, not into HTTP request
            // headers, since FormEncodingBuilder only builds a body.
            builder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
            builder.add("Connection", "Keep-Alive");

            builder.add("Accept-Encoding", "gzip");
            RequestBody formBody = builder.build();//生成一个请求的实体类
            //       得到request对象,Request封装请求信息
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            //        执行对URL的post请求得到Call对象
            Call call = mOkHttpClient.newCall(request);

            //        异步执行请求，结果在回调中处理
            call.enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
//                    获取失败后，取消计时并发送2进入主界面
                    timer.cancel();
                    // The timer is cancelled first so a task that has not yet run will not also
                    // send a navigation message.
                    handler.sendEmptyMessage(2);


                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Runs on OkHttp's callback thread and reads the whole body as one string; the
                    // success path does not navigate, so the timer still decides when to leave.
                    String string = response.body().string();// 得到string字符串

                    //        使用JSON解析字符串，取出datas中的广告图片地址

                    try {
                        JSONObject jsonObject = JSON.parseObject(string);//提取响应体content
                        // A missing datas object makes getJSONObject return null and a missing
                        // image makes s null; either way a NullPointerException follows, which the
                        // catch below absorbs along with fastjson parse errors.
                        String s = jsonObject.getJSONObject("datas").getString("image");
                        // Writes only when the address changed; if it matches the one saved last
                        // launch, nothing is written.
                        if (!s.equals(sharedPreferences.getString("img_url", ""))) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("img_url", s);
                            editor.commit();
                        }
                    } catch (RuntimeException e) {
                        // an answer that holds no ad keeps the saved one
                    }
                }
            });
        }else{
            // With no network no request is made, and the timer scheduled in onCreate still moves
            // on after 3 seconds.
            Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so analytics can time this screen's session.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so a task that has not fired yet cannot navigate away from a destroyed
        // screen.
        timer.cancel();
    }
}
