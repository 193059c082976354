/*
 * Loads lists of GovBeans from JSON answers and passes them, with a caller-chosen page code, to
 * GovPresenter's static setList or setMoreList. getList fetches with HttpURLConnection on a new
 * thread, while getMoreList posts through OkHttp. Both read the datas array, turn it into GovBeans
 * and send a Message to the handler, which calls the presenter on its own thread. The handler is
 * built with Handler's no-argument constructor, so the model must be created on a thread with a
 * Looper.
 */
package model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import beans.GovBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import presenter.GovPresenter;

public class GovModel {
    /**
     * Hold the latest first-page and more-page results. Each answer replaces the field, and that
     * same list object is what the message carries.
     */
    private List<GovBeans> list = new ArrayList<>();
    private List<GovBeans> more_list = new ArrayList<>();
    /**
     * what 1 goes to setList and what 3 to setMoreList, with arg1 as the page code given to
     * getList or getMoreList. what 2 from a failed getMoreList leads to no call.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                GovPresenter.setList((List<GovBeans>) msg.obj, msg.arg1);
            }else if(msg.what == 3){
                GovPresenter.setMoreList((List<GovBeans>) msg.obj, msg.arg1);
            }
        }
    };

    /**
     * page plays no part in the request; it only rides along in arg1 so the presenter can tell
     * which caller asked. A malformed url is only printed here, leaving finalUrl null.
     */
    public void getList(String url, final int page) {
        URL finalUrl = null;
        try {
            finalUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        final URL finalUrl1 = finalUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                BufferedReader br = null;
                try {
                    HttpURLConnection con = (HttpURLConnection) finalUrl1.openConnection();
                    con.setRequestProperty("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    con.setRequestProperty("Accept-Encoding", "gzip");
                    con.setRequestMethod("GET");
                    // Connect timeout of 10000 ms, that is 10 seconds.
                    con.setConnectTimeout(10000);
                    con.getResponseCode();
                    // Only status 200 is read. Any other status is just logged and no message is
                    // sent, so the presenter gets no callback.
                    if (con.getResponseCode() == 200) {
                        InputStream in = con.getInputStream();
                        // gzip was asked for above, so the body is unpacked here
                        if ("gzip".equals(con.getContentEncoding())) {
                            in = new GZIPInputStream(in);
                        }
                        br = new BufferedReader(new InputStreamReader(in));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            // readLine drops line breaks, which leaves the JSON text itself
                            // intact.
                            sb.append(line);
                        }
                        JSONObject jsonObject = JSON.parseObject(sb.toString());

                        JSONArray jsonArray = jsonObject.getJSONArray("datas");
                        // Serialising the JSONArray and parsing it again turns the untyped array
                        // into a typed GovBeans list.
                        list = JSON.parseArray(JSON.toJSONString(jsonArray), GovBeans.class);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = list;
                        msg.arg1 = page;
                        handler.sendMessage(msg);
                    } else {
                        Log.e("response", "失败");
                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if (br != null){
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a POST to the given url. The three entries below become form fields of the body, not
     * headers, and page comes back through arg1 just as in getList.
     */
    public void getMoreList(String url, final int page) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        formEncodingBuilder.add("Connection", "Keep-Alive");
        formEncodingBuilder.add("Accept-Encoding", "gzip");
        Request request = new Request.Builder()
                .url(url)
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
                // Runs on OkHttp's background thread; the list reaches the presenter only through
                // the handler.
                String str = response.body().string();
                JSONObject jsonObject = JSON.parseObject(str);
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                more_list = JSON.parseArray(JSON.toJSONString(jsonArray), GovBeans.class);
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = more_list;
                msg.arg1 = page;
                handler.sendMessage(msg);
            }
        });
    }


}
