/*
 * Shows a phone-and-password login form, checks the input locally, then hands the pair to
 * LoginPresenter and shows a progress dialog that either loginBack method closes. A successful
 * loginBack writes the user's fields into the private preferences file "data", the same file
 * SplashActivity reads, then leaves the screen according to the flags value of the intent that
 * opened it. The register link opens RegisterActivity for a result and copies the returned phone
 * and password into the form. onCreate runs initView before initData and initEvent because both
 * use the views it finds.
 */
package com.dradeno.cs.practiceprogram;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import beans.UserBeans;

import presenter.LoginPresenter;

import util.NoDoubleClickListener;

import view.RegisterActivity;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edit_login_phone;
    private EditText edit_login_pwd;
    private Button btn_login;
    private TextView tv_title;
    private Toolbar toolbar;
    private TextView tv_register;//注册

    private LoginPresenter presenter;//登陆，操作数据的类
    private ProgressDialog dialog;
    private SharedPreferences sharedPreferences;
    private View header_img;

    private static final int MSG_SMSSDK_CALLBACK = 1;
    /**
     * Assigned in the constructor, so it always refers to the most recently created LoginActivity.
     */
    public static LoginActivity Instance;//内部类调用

    //第三方登陆
    private ImageView img_login_sina;
    private ImageView img_login_qq;
    private ImageView img_login_wechat;



    //构造方法
    public LoginActivity() {
        Instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        tv_title.setText(R.string.btn_login);
        toolbar.setNavigationIcon(R.drawable.back);
    }

    private void initView() {

        tv_register = (TextView) findViewById(R.id.tv_register);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);//标题
        header_img = findViewById(R.id.header_img);
        btn_login = (Button) findViewById(R.id.btn_login);//登陆提交按钮
        edit_login_phone = (EditText) findViewById(R.id.edit_login_phone);//输入账号
        edit_login_pwd = (EditText) findViewById(R.id.edit_login_pwd);//输入密码
        dialog = new ProgressDialog(this);//ProgressDialog是对话框，用于显示进度
        presenter = new LoginPresenter();//实例化presenter
        // Same file name and mode as SplashActivity, so the login fields written here sit in the
        // same file as isFirstIn and img_url.
        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        //.sharedPreferences存储类型是xml文件，以键值对的形式保存数据
        if (Build.VERSION.SDK_INT >= 21) {
            // setTransitionName exists only from API 21, hence the version guard; the name comes
            // from a string resource so a shared-element transition using the same string can
            // match this view.
            header_img.setTransitionName(getString(R.string.activity_image_trans));
        }
        //第三方登陆
        img_login_sina = (ImageView) findViewById(R.id.img_login_sina);
        img_login_qq = (ImageView) findViewById(R.id.img_login_qq);
        img_login_wechat = (ImageView) findViewById(R.id.img_login_wechat);

    }

    private void initEvent() {
        tv_register.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 1);//1 跳转后注册界面，需要将注册的数据传回来
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//退回上界面
            }
        });
        btn_login.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Both fields must be non-blank after trimming, then the phone must be exactly 11
                // characters; for example a 10-character phone gets the invalid-number toast, and
                // in neither failing case is a request started.
                if (!edit_login_phone.getText().toString().trim().equals("") && !edit_login_pwd.getText().toString().trim().equals("")) {
                    if (edit_login_phone.getText().toString().length() != 11) {
                        Toast.makeText(LoginActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog shown next is closed by either loginBack method, which ends
                        // the wait on both success and failure.
                        presenter.getLoginInfo(edit_login_phone.getText().toString().trim(), edit_login_pwd.getText().toString().trim());
                        dialog.setMessage("正在验证登陆信息");
                        dialog.setTitle("登录");
                        dialog.show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "账号密码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Success result: marks the user as logged in and stores every UserBeans field under a key of
     * the same name, then closes the dialog and leaves according to the opening intent's flags.
     */
    public void loginBack(UserBeans userBeans) {
        //存入sharedPreferences,把userBeans信息存入xml文件中
        SharedPreferences.Editor editor = sharedPreferences.edit();//.edit sharedPreferences编辑一个xml文件
        editor.putBoolean("isLogin", true);
        editor.putString("avatar", userBeans.avatar);
        editor.putString("mobile", userBeans.mobile);
        editor.putString("nickname", userBeans.nickname);
        editor.putString("sex", userBeans.sex);
        editor.putString("token", userBeans.token);
        editor.putString("userid", userBeans.userid);
        editor.putString("username", userBeans.username);
        // commit writes synchronously, so the values are stored before this screen closes and the
        // previous screen resumes.
        editor.commit();//提交修改
        dialog.setMessage("登录成功");
        dialog.dismiss();//dismiss，弹出消失
        // The opener signals how to return through the flags value: 1 sets result 1 and goes back
        // as the back key would, 2 sets result 2 and finishes; any other value leaves this screen
        // open with the data already saved.
        if (getIntent().getFlags() == 1) {
            Intent intent = new Intent();
            setResult(1, intent);
            onBackPressed();
        } else if (getIntent().getFlags() == 2) {
            Intent intent = new Intent();
            setResult(2, intent);
            LoginActivity.this.finish();
        }
    }

    /**
     * Failure result: closes the progress dialog and shows the given message, leaving the typed
     * input in place for another try.
     */
    public void loginBack(String msg) {
        dialog.dismiss();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();//先关闭弹窗在显示提示信息
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code; result 1 is read for the phone
        // and pwd extras, and any other code leaves the form as it is.
        switch (resultCode) {
            case 1:
                edit_login_phone.setText(data.getStringExtra("phone"));//使手机号自动填入登陆界面
                edit_login_pwd.setText(data.getStringExtra("pwd"));//输入密码
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_login_sina:
                break;
            case R.id.img_login_qq:
                break;
            case R.id.img_login_wechat:
                break;
        }
    }
}
