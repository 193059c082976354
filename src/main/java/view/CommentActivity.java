/*
 * Shows the comment list of one document. On creation it sets up the toolbar and the list, then
 * posts the docId and channelId extras to a comment endpoint in the background. The OkHttp
 * callback parses the "datas" array into CommentBeans and posts a message to the main-thread
 * handler. The handler either installs a new adapter over the list or shows an error toast.
 */
package view;

import adapter.CommentAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import beans.CommentBeans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dradeno.cs.practiceprogram.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private TextView tv_title;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private List<CommentBeans> list=new ArrayList<>();
    /**
     * what 1 means the list parsed; what 2 covers both a network failure and an unparseable reply.
     * The handler runs on the main thread, so it can touch the RecyclerView, which the callback
     * thread cannot.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                adapter=new CommentAdapter(CommentActivity.this,list);
                recyclerView.setAdapter(adapter);
            }else if(msg.what==2){
                Toast.makeText(CommentActivity.this,"请求出错",Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // initView sets recyclerView and its layout manager, which the handler later fills with an
        // adapter.
        initView();
        initData();
    }

    private void initData() {
        OkHttpClient mOkHttpClient=new OkHttpClient();
        FormEncodingBuilder builder=new FormEncodingBuilder();
        // These entries travel as form fields in the POST body, not as HTTP headers.
        builder.add("User-Agent", "Dalvik/2.1.0 (Linux; U; Android 5.1.1; Mi-4c MIUI/V7.5.4.0.LXKCNDE)");
        builder.add("Connection", "Keep-Alive");
        builder.add("Accept-Encoding", "gzip");
        builder.add("docId", getIntent().getStringExtra("docId"));
        builder.add("channelId", getIntent().getStringExtra("channelId"));
        // Only page index 0 is requested.
        builder.add("pageIndex", "0");
        Request request=new Request.Builder().url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/post_list.json").post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String content=response.body().string();
                try {
                    // Any RuntimeException from parsing, such as a non-JSON body, is caught and
                    // turned into a null list, which the lines below report as what 2.
                    JSONArray datas= JSON.parseObject(content).getJSONArray("datas");
                    // The array is serialised again and re-parsed so that each element binds to
                    // CommentBeans.
                    list= JSON.parseArray(JSON.toJSONString(datas),CommentBeans.class);
                } catch (RuntimeException e) {
                    list=null;
                }
                Message message=Message.obtain();
                // The list field is replaced on the callback thread before the message is sent, so
                // the handler sees the new list when it builds the adapter.
                message.what=list==null?2:1;
                handler.sendMessage(message);
            }
        });
    }

    private void initView() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        tv_title=(TextView)findViewById(R.id.tv_title);
        recyclerView=(RecyclerView)findViewById(R.id.recycleview_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar.setNavigationIcon(R.drawable.back);
        tv_title.setText("评论");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.this.finish();
            }
        });
    }
}
