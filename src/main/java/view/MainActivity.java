/*
 * Hosts the app's main screen: a toolbar, a drawer with a user header and menu, and a five-tab
 * bottom bar that swaps fragments inside R.id.content. onCreate runs initView, initData and
 * initEvent in that order, because the later two use the views, the "data" preferences and the
 * fragment manager that initView sets up. Each tab's fragment is created and added the first time
 * its tab is selected, and showFragment then hides every created fragment and shows the chosen
 * one. Login state comes from the isLogin, avatar and nickname preferences; it is reloaded when
 * the login screen returns and cleared by the exit menu item.
 */
package view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.bumptech.glide.Glide;
import com.dradeno.cs.practiceprogram.LoginActivity;
import com.dradeno.cs.practiceprogram.R;

import fragment.GovFragment;
import fragment.LifeFragment;
import fragment.StateFragment;
import fragment.SubjectFragment;
import fragment.VideoFragment;

import presenter.MainPresenter;

public class MainActivity extends AppCompatActivity {
    private NavigationView navigationView;
    private BottomNavigationBar bottomNavigationBar;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View navigation_header;
    private ImageView navigation_header_img;
    private TextView navigation_name_tv;
    private TextView tv_title;
    private SharedPreferences sharedPreferences;
    private MainPresenter presenter;
    private FragmentManager fragmentManager;
    /**
     * Reused for every transaction, and each use starts a fresh one with beginTransaction, because
     * a transaction that has been committed cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Each of these five stays null until its tab is first selected, except gov, which initView
     * creates; showFragment skips the null ones.
     */
    private Fragment fragment_gov;
    private Fragment fragment_state;
    private Fragment fragment_life;
    private Fragment fragment_video;
    private Fragment fragment_subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored: the fields below track only the ones this activity adds, and
        // initView adds the gov fragment again.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        //初始化ToolBar
        toolbar.setNavigationIcon(R.drawable.menu);
        //显示底部导航菜单
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_SHIFTING);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_RIPPLE);
        // The order of the items fixes the positions handled in onTabSelected: 0 gov, 1 state, 2
        // life, 3 video, 4 subject. Each item's active colour matches the toolbar colour set for
        // that position.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.mipmap.icon_gov, R.string.icon_gov).setActiveColorResource(R.color.colorPrimary))
                .addItem(new BottomNavigationItem(R.mipmap.icon_state, R.string.icon_state).setActiveColorResource(R.color.blue))
                .addItem(new BottomNavigationItem(R.mipmap.icon_life, R.string.icon_life).setActiveColorResource(R.color.orange))
                .addItem(new BottomNavigationItem(R.mipmap.icon_video, R.string.icon_video).setActiveColorResource(R.color.purple))
                .addItem(new BottomNavigationItem(R.mipmap.icon_lm_subject, R.string.icon_lm_subject).setActiveColorResource(R.color.teal))
                .setFirstSelectedPosition(0)//设置默认选中的item
                .initialise();
        // Only a logged-in user gets the stored avatar and nickname in the drawer header;
        // otherwise the layout's defaults stay. Missing keys give empty strings.
        if (sharedPreferences.getBoolean("isLogin", false)) {
            Glide.with(this).load(sharedPreferences.getString("avatar", "")).into(navigation_header_img);
            navigation_name_tv.setText(sharedPreferences.getString("nickname", ""));
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        // The drawer header is a separate view, so its name and image views must be looked up
        // through it rather than through the activity.
        navigation_header = navigationView.getHeaderView(0);
        navigation_name_tv = (TextView) navigation_header.findViewById(R.id.navigation_name_tv);
        navigation_header_img = (ImageView) navigation_header.findViewById(R.id.navigation_header_img);
        //获取sharedPreferences
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        presenter = new MainPresenter(this);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // On a fresh onCreate this field is still null, so the gov fragment is added once per
        // creation. The add is committed first, and showFragment then queues a second transaction
        // that shows it.
        if (fragment_gov == null) {
            fragment_gov = new GovFragment();
            fragmentTransaction.add(R.id.content, fragment_gov).commit();
        }
        showFragment(fragment_gov);
    }

    /**
     * Builds one transaction that hides every fragment created so far, including the target, and
     * then shows the target, so only that one is visible afterwards. Example: with gov and life
     * created, showFragment(fragment_life) hides gov and life and shows life. Callers pass a
     * fragment that has already been created.
     */
    private void showFragment(Fragment fragment) {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (fragment_state != null) {
            fragmentTransaction.hide(fragment_state);
        }
        if (fragment_gov != null) {
            fragmentTransaction.hide(fragment_gov);
        }
        if (fragment_life != null) {
            fragmentTransaction.hide(fragment_life);
        }
        if (fragment_video != null) {
            fragmentTransaction.hide(fragment_video);
        }
        if (fragment_subject != null)
            fragmentTransaction.hide(fragment_subject);
        fragmentTransaction.show(fragment).commit();
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon, the menu drawable set in initData, opens the
                // drawer from the start edge.
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        navigation_header_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Login state is read at click time, so a login or logout since creation changes
                // where the header image leads.
                if (sharedPreferences.getBoolean("isLogin", false)) {
                    //用户已登陆的话就跳转到个人信息界面,否则跳转到登陆界面
                    intent.setClass(MainActivity.this, PersonInfoActivity.class);
                    // Shared-element transitions need API 21, so older devices start the activity
                    // without options. Both branches use the same transition name that
                    // PersonInfoActivity gives its image.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                   /*Android 5.0以上支持转场动画*/
                        navigation_header_img.setTransitionName(getString(R.string.activity_image_trans));
                        //让共享元素View转换
                        Pair<View, String> pair = Pair.create(navigation_header_img, navigation_header_img.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, pair);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                } else {
                    //用户未登录
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    intent.setFlags(1);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        navigation_header_img.setTransitionName(getString(R.string.activity_image_trans));
                        //让共享元素View转换
                        Pair<View, String> pair = Pair.create(navigation_header_img, navigation_header_img.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MainActivity.this, pair);
                        // Started for a result with request code 1, so that onActivityResult can
                        // reload the header from preferences when the login screen returns.
                        startActivityForResult(intent, 1, options.toBundle());
                    } else {
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Each position sets the toolbar, the title and the drawer header to that tab's
                // colour and text, creating and adding the tab's fragment on its first visit
                // before showing it. Example: the first selection of position 3 creates
                // VideoFragment, commits its add, turns the bars purple, and then shows it while
                // hiding the others.
                switch (position) {
                    // Gov needs no creation check, because initView has already created it.
                    case 0:
                        toolbar.setBackgroundResource(R.color.colorPrimary);
                        tv_title.setText(R.string.icon_gov);
                        navigation_header.setBackgroundResource(R.color.colorPrimary);
                        showFragment(fragment_gov);
                        break;
                    case 1:
                        if (fragment_state == null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragment_state = new StateFragment();
                            fragmentTransaction.add(R.id.content, fragment_state).commit();
                        }
                        toolbar.setBackgroundResource(R.color.blue);
                        tv_title.setText(R.string.icon_state);
                        navigation_header.setBackgroundResource(R.color.blue);
                        showFragment(fragment_state);
                        break;
                    case 2:
                        if (fragment_life == null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragment_life = new LifeFragment();
                            fragmentTransaction.add(R.id.content, fragment_life).commit();
                        }
                        toolbar.setBackgroundResource(R.color.orange);
                        tv_title.setText(R.string.icon_life);
                        navigation_header.setBackgroundResource(R.color.orange);
                        showFragment(fragment_life);
                        break;
                    case 3:
                        if (fragment_video == null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragment_video = new VideoFragment();
                            fragmentTransaction.add(R.id.content, fragment_video).commit();
                        }
                        toolbar.setBackgroundResource(R.color.purple);
                        tv_title.setText(R.string.icon_video);
                        navigation_header.setBackgroundResource(R.color.purple);
                        showFragment(fragment_video);
                        break;
                    case 4:
                        if (fragment_subject == null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragment_subject = new SubjectFragment();
                            fragmentTransaction.add(R.id.content, fragment_subject).commit();
                        }
                        toolbar.setBackgroundResource(R.color.teal);
                        tv_title.setText(R.string.icon_lm_subject);
                        navigation_header.setBackgroundResource(R.color.teal);
                        showFragment(fragment_subject);
                        break;
                }
            }

            // Unselect and reselect need no action, since a reselected tab is already showing.
            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        menuItemClick();
    }

    private void menuItemClick() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Items not listed here are ignored.
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        openMyFavorite();
                        break;
                    case R.id.menu_feedback:
                        startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
                        break;
                    case R.id.menu_about:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        break;
                    case R.id.menu_exit:
                        //如果登录了才能退出
                        isExit();
                        break;

                }
                // Returning false leaves the tapped item unmarked as selected in the drawer.
                // Nothing here closes the drawer, so it stays open.
                return false;
            }
        });
    }

    private void openMyFavorite() {
        // Favourites need a logged-in user; otherwise only a short toast is shown.
        if (sharedPreferences.getBoolean("isLogin", false)) {
            Intent intent = new Intent(this, MyFavorite.class);
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "用户未登录", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Nothing happens when no user is logged in. Otherwise a confirmation dialog is shown, and its
     * cancel button only dismisses it.
     */
    private void isExit() {
        if (sharedPreferences.getBoolean("isLogin", false)) {
            new AlertDialog.Builder(this).setTitle("确定退出当前账号？")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Logout wipes every key in the "data" preferences, including token,
                            // avatar and isLogin, then writes isFirstIn back as true. commit
                            // writes synchronously before the header is reset.
                            editor.clear();
                            editor.putBoolean("isFirstIn", true);
                            editor.commit();
                            // The header is reset here directly, because nothing else rebuilds it
                            // from preferences after logout.
                            navigation_header_img.setImageResource(R.drawable.defualt_img);
                            navigation_name_tv.setText("用户名");
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any returning activity that sets result code 1
        // triggers the reload. Other codes, such as a cancelled return, leave the header
        // unchanged.
        if (resultCode == 1) {
            Glide.with(this).load(sharedPreferences.getString("avatar", "")).into(navigation_header_img);
            navigation_name_tv.setText(sharedPreferences.getString("nickname", ""));
        }
    }
}
