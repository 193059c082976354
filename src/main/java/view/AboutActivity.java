/*
 * Shows the about screen: onCreate inflates the layout, binds the toolbar and title, sets the back
 * icon and the title text, and finally makes the toolbar's navigation tap finish the activity. The
 * three init steps run in that order because the later two use the views the first one looks up.
 */
package view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dradeno.cs.practiceprogram.R;

public class AboutActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        toolbar.setNavigationIcon(R.drawable.back);
        tv_title.setText("关于");
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
}
