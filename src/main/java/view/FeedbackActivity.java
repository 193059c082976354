/*
 * Sends free-text feedback. The submit button shows a progress dialog and posts the text with an
 * empty token and a fixed device description. The OkHttp callback turns the reply into a message
 * for the main-thread handler. what 1 carries the server's message text in obj and its numeric
 * code in arg1; what 2 stands for a network failure or a reply that cannot be parsed.
 */
package view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dradeno.cs.practiceprogram.R;

import java.io.IOException;

import util.NoDoubleClickListener;

public class FeedbackActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tv_title;
    private Button btn_submit;
    private ProgressDialog dialog;
    private EditText editText;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Both branches dismiss the dialog that the submit click opened.
            if(msg.what==1){
                    dialog.dismiss();
                Toast.makeText(FeedbackActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                // Only code 0 clears the box and restores the hint. Any other code still shows the
                // server message but keeps the text for another try.
                if(msg.arg1==0){
                    editText.setText("");
                    editText.setHint("最多300字...");
                }
            }else if(msg.what==2){
                dialog.dismiss();
                Toast.makeText(FeedbackActivity.this,"网络错误，检测网络是否正常",Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        tv_title=(TextView)findViewById(R.id.tv_title);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        editText=(EditText)findViewById(R.id.edit_content);
        dialog=new ProgressDialog(this);
    }

    private void initData() {
        toolbar.setNavigationIcon(R.drawable.back);
        tv_title.setText("用户反馈");
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        btn_submit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dialog.setTitle("提示信息");
                dialog.setMessage("正在提交...");
                dialog.show();
                // A new OkHttpClient is built for each submit.
                OkHttpClient mOkHttpClient=new OkHttpClient();
                FormEncodingBuilder builder=new FormEncodingBuilder();
                builder.add("content",editText.getText().toString());
                // The token is always sent empty, whatever the stored login state.
                builder.add("token","");
                builder.add("appInfo","deviceName=Mi-4c;OS=android;OSVersion=5.1.1;cbgcVersion=2.1.0");
                Request request=new Request.Builder().url("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/addFeedback.json").post(builder.build()).build();
                mOkHttpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String content=response.body().string();
                        try {
                            JSONObject jsonObject=JSON.parseObject(content);
                            Message message=Message.obtain();
                            message.what=1;
                            message.obj=jsonObject.getString("message");
                            // A missing or non-numeric code makes parseInt throw
                            // NumberFormatException, a RuntimeException, so the catch below
                            // reports it as what 2. Example: {"code":"0","message":"ok"} gives
                            // arg1 0 and clears the box, while {"code":"x"} lands in the catch.
                            message.arg1=Integer.parseInt(jsonObject.getString("code"));
                            handler.sendMessage(message);
                        } catch (RuntimeException e) {
                            // Parse failures share what 2 with network failures, so the user sees
                            // the same network-error toast for both.
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        });
    }
}
