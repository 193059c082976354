/*
 * Shows a topic page: the URL passed in the "url" extra is loaded into a WebView with JavaScript
 * enabled, under a toolbar whose back icon finishes the activity.
 */
package view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradeno.cs.practiceprogram.R;

/**
 * 专题详情，用WebView打开专题的url
 */
public class SubjectDetail extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tv_title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void initData() {
        toolbar.setNavigationIcon(R.drawable.back);
        tv_title.setText("专题");
        WebSettings webSettings = webView.getSettings();
        // JavaScript is off in a WebView by default, so pages that rely on scripts need this
        // switch.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());//链接在本页内打开
    }

    private void initEvent() {
        // Loading happens in initEvent, after initData, so the JavaScript setting and the
        // WebViewClient already apply to the first page.
        webView.loadUrl(getIntent().getStringExtra("url"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectDetail.this.finish();
            }
        });
    }
}
