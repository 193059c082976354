/*
 * Shows a full-screen pager of welcome pages built in code, one coloured page per entry of TEXTS,
 * with an enter button added to the last one. The PagerAdapter serves these prebuilt views rather
 * than inflating new ones. Tapping the button stores the isFirstIn flag in the "data" preferences,
 * starts MainActivity and finishes this screen.
 */
package view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradeno.cs.practiceprogram.R;

import java.util.ArrayList;
import java.util.List;

import util.NoDoubleClickListener;

/**
 * 首次启动后的欢迎页，最后一页点击“立即体验”进入主界面
 */
public class WelcomeActivity extends AppCompatActivity {
    private static final String[] TEXTS = {"新闻资讯，一手掌握", "政务民生，实时关注", "视频专题，精彩不断"};
    /**
     * Paired with TEXTS by index: initView loops over TEXTS.length and reads COLORS[i], so this
     * array needs at least as many entries.
     */
    private static final String[] COLORS = {"#3F51B5", "#009688", "#FF7043"};

    private ViewPager viewPager;
    private List<View> views;
    private Button btn_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        views = new ArrayList<>();
        for (int i = 0; i < TEXTS.length; i++) {
            FrameLayout page = new FrameLayout(this);
            page.setBackgroundColor(Color.parseColor(COLORS[i]));
            TextView textView = new TextView(this);
            textView.setText(TEXTS[i]);
            textView.setTextColor(Color.WHITE);
            // A plain float size is taken in sp, so the text scales with the user's font setting.
            textView.setTextSize(24);
            page.addView(textView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            views.add(page);
        }
        //最后一页加上进入按钮
        btn_enter = new Button(this);
        btn_enter.setText("立即体验");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // 80dp above the bottom edge: at density 3 this is 240 pixels, and the cast drops any
        // fraction.
        params.bottomMargin = (int) (80 * getResources().getDisplayMetrics().density);
        ((FrameLayout) views.get(views.size() - 1)).addView(btn_enter, params);
    }

    private void initData() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are their own keys, since instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view objects are reused, so destroyItem must remove a page before it
                // can be added again; a view that still has a parent cannot be added.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }
        });
    }

    private void initEvent() {
        btn_enter.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //记录已看过欢迎页，下次启动直接进入主界面
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putBoolean("isFirstIn", true);
                // commit writes synchronously, so the flag is saved before MainActivity starts.
                editor.commit();
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                // Finishing here keeps the welcome pages out of the back stack.
                WelcomeActivity.this.finish();
            }
        });
    }
}
