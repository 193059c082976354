/*
 * Shows one document in a WebView and lets a logged-in user collect it, open its comments or post
 * a comment. Intent extras supply docId, channelId, title and url. The token, nickname, user id
 * and login flag come from the "data" SharedPreferences. Requests go through DetailPresenter. The
 * public setCollect, collectBack, cancelBack and submitBack methods take the results, update the
 * icon and re-enable the button that was disabled when the request went out.
 */
package view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradeno.cs.practiceprogram.R;

import presenter.DetailPresenter;

import util.MyCircleProgressBar;
import util.NoDoubleClickListener;

public class DetailActivity extends AppCompatActivity {
    /**
     * Assigned in the constructor, so it refers to the most recently constructed DetailActivity.
     */
    public static DetailActivity Instance;

    public DetailActivity() {
        Instance=this;
    }

    private Toolbar toolbar;
    private ImageView img_collect;
    private ImageView img_comment;
    private ImageView img_send;
    private WebView webView;
    private EditText edit_talk;
    /**
     * Collect state as a string: "1" means collected. Anything else, including null before
     * setCollect runs, is treated as not collected.
     */
    private String favorite;
    private DetailPresenter presenter;
    private ProgressDialog dialog;
    private MyCircleProgressBar progressBar;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        // initView must run first, because initData uses the presenter, preferences and dialog
        // that initView creates.
        initData();
        initEvent();
    }

    private void initData() {
        toolbar.setNavigationIcon(R.drawable.back);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A missing token is sent as an empty string.
        presenter.getDocDetail(getIntent().getStringExtra("docId"), sharedPreferences.getString("token", ""));
        // This is the message for the dialog shown while a comment is being submitted.
        dialog.setMessage("正在提交");
    }

    private void initView() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        webView=(WebView)findViewById(R.id.webview);
        edit_talk=(EditText)findViewById(R.id.edit_talk);
        img_collect=(ImageView)findViewById(R.id.img_collect);
        img_comment=(ImageView)findViewById(R.id.img_comment);
        img_send=(ImageView)findViewById(R.id.img_send);
        progressBar=(MyCircleProgressBar)findViewById(R.id.my_circle_progressbar);
        sharedPreferences=getSharedPreferences("data", MODE_PRIVATE);
        presenter=new DetailPresenter(this);
        dialog=new ProgressDialog(this);
    }

    private void initEvent() {
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of updated; below that it shows the percentage.
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setProgress(newProgress);
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                DetailActivity.this.finish();
            }
        });
        img_comment.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(isLogin()){
                    Intent intent=new Intent(DetailActivity.this,CommentActivity.class);
                    // CommentActivity posts these two extras to fetch the comment list.
                    intent.putExtra("docId",getIntent().getStringExtra("docId"));
                    intent.putExtra("channelId",getIntent().getStringExtra("channelId"));
                    startActivity(intent);
                }else{
                    Toast.makeText(DetailActivity.this,"未登录，请先点击头像登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_collect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(isLogin()){
                    // The click sends the request that flips the current state: cancel when "1",
                    // collect otherwise.
                    if("1".equals(favorite)){//已收藏
                         presenter.cancelCollected(getIntent().getStringExtra("docId"),sharedPreferences.getString("token",""));//取消收藏
                    }else{   //收藏
                        presenter.collect(getIntent().getStringExtra("docId"),sharedPreferences.getString("token",""),getIntent().getStringExtra("channelId"),getIntent().getStringExtra("title"),getIntent().getStringExtra("url"));
                    }
                    // The icon stays disabled until collectBack or cancelBack re-enables it, so a
                    // second collect request cannot start while one is pending.
                    img_collect.setClickable(false);
                }else{
                    Toast.makeText(DetailActivity.this,"未登录，请先点击头像登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_send.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(isLogin()){
                    // Blank or whitespace-only text is rejected, but the text sent below is the
                    // untrimmed original.
                    if(edit_talk.getText().toString().trim().equals("")){
                        Toast.makeText(DetailActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    }else{
                        presenter.submitTalk(getIntent().getStringExtra("docId"),sharedPreferences.getString("token",""),getIntent().getStringExtra("channelId"),sharedPreferences.getString("nickname", ""),edit_talk.getText().toString(),sharedPreferences.getString("userid",""));
                        dialog.show();
                        // The send button is re-enabled in submitBack, which also dismisses the
                        // dialog.
                        img_send.setClickable(false);
                    }
                }else{
                    Toast.makeText(DetailActivity.this,"未登录，请先点击头像登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void setCollect(String isFavorite) {
        favorite=isFavorite;
        // isFavorite must not be null, since equals is called on it.
        if(isFavorite.equals("1")){  //已收藏
            img_collect.setImageResource(R.drawable.collected);
        }else{
            img_collect.setImageResource(R.drawable.collect);
        }
    }

    /**
     * Code 0 means the removal succeeded. On any other code the icon is reset to collected and
     * favorite is left unchanged.
     */
    public void cancelBack(int code,String message) {
        if(code==0){//成功取消收藏
            img_collect.setImageResource(R.drawable.collect);
            favorite="0";
        }else{ //取消失败
            img_collect.setImageResource(R.drawable.collected);
        }
        Toast.makeText(DetailActivity.this,message,Toast.LENGTH_SHORT).show();
        img_collect.setClickable(true);
    }

    /**
     * This mirrors cancelBack: code 0 marks the document collected, and any other code restores
     * the plain icon without touching favorite.
     */
    public void collectBack(int code, String message) {
        if(code==0){//成功收藏
            img_collect.setImageResource(R.drawable.collected);
            favorite="1";
        }else{//收藏失败
            img_collect.setImageResource(R.drawable.collect);
        }
        Toast.makeText(DetailActivity.this,message,Toast.LENGTH_SHORT).show();
        img_collect.setClickable(true);
    }

    public void submitBack(String message) {
        // A null message marks a failed send, and the typed comment stays in the box so it can be
        // sent again. Any non-null message clears the box, whatever the message says.
        if(message==null){//发送失败，保留评论
            Toast.makeText(DetailActivity.this,"网络错误，检测网络是否正常",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(DetailActivity.this,message,Toast.LENGTH_SHORT).show();
            edit_talk.setText("");
            edit_talk.setHint(R.string.edit_talk);
        }
        img_send.setClickable(true);
        dialog.dismiss();
    }
    private boolean isLogin(){
        // Login state is only this stored flag, which defaults to false when it was never written.
        return sharedPreferences.getBoolean("isLogin",false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
