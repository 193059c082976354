/*
 * Shows the logged-in user's favourites in a ListView under a toolbar whose back arrow finishes
 * the activity. onCreate creates the presenter and opens the "data" preferences, then asks the
 * presenter for the list using the stored token. The list appears only once setAdapter is called
 * with the results. The static Instance field is set in the constructor.
 */
package view;

import adapter.ListViewAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import beans.FavoriteBeans;

import com.daimajia.swipe.util.Attributes;
import com.dradeno.cs.practiceprogram.R;

import java.util.List;

import presenter.MyFavoritePresenter;

public class MyFavorite extends Activity {
    private ListView mListView;
    private ListViewAdapter mAdapter;

    private Toolbar toolbar;

    private MyFavoritePresenter presenter;
    private SharedPreferences sharedpreferences;
    /**
     * Set by each constructor call, so it refers to the most recently created MyFavorite and is
     * never cleared here.
     */
    public static MyFavorite Instance = null;


    public MyFavorite() {
        Instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        presenter = new MyFavoritePresenter(this);
        sharedpreferences = getSharedPreferences("data", MODE_PRIVATE);
        mListView = (ListView) findViewById(R.id.listview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void initData() {
        // The token defaults to an empty string when none is stored. setAdapter must run after
        // initView, since it uses the list view and the preferences set there.
        presenter.getList(sharedpreferences.getString("token", ""));
        toolbar.setTitle("我的收藏");
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        toolbar.setNavigationIcon(R.drawable.back);
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("Item" + position, "Click");
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("ListView","onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Each call builds a new adapter over the given list with the current token, replacing any
     * earlier one. Single mode lets only one row's swipe layout be open at a time.
     */
    public void setAdapter(List<FavoriteBeans> mList) {
        mAdapter = new ListViewAdapter(this, mList, sharedpreferences.getString("token", ""));
        mListView.setAdapter(mAdapter);
        mAdapter.setMode(Attributes.Mode.Single);
    }
}
