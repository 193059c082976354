/*
 * Collects a phone number, a verification code and a password, checks them locally and hands valid
 * input to RegisterPresenter. The get-code button needs only the phone, while the register button
 * needs all three; both reject an empty or non-11-character phone with a toast before calling the
 * presenter. Results come back through getCodeBack and registerBack, which toast the outcome; a
 * successful registration returns the phone and password with result code 1 and closes the screen.
 */
package view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeno.cs.practiceprogram.R;

import presenter.RegisterPresenter;

import util.NoDoubleClickListener;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Assigned in the constructor, so it refers to the most recently constructed instance,
     * including one that has already finished.
     */
    public static RegisterActivity Instance;

    public RegisterActivity() {
        Instance = this;
    }

    private Toolbar toolbar;
    private TextView tv_title;
    private EditText edit_register_phone;
    private EditText edit_register_code;
    private EditText edit_register_pwd;
    private Button btn_get_code;
    private Button btn_register;
    private RegisterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edit_register_phone = (EditText) findViewById(R.id.edit_register_phone);
        edit_register_code = (EditText) findViewById(R.id.edit_register_code);
        edit_register_pwd = (EditText) findViewById(R.id.edit_register_pwd);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        presenter = new RegisterPresenter();
    }

    private void initData() {
        toolbar.setNavigationIcon(R.drawable.back);
        tv_title.setText("注册");
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        btn_get_code.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String phone = edit_register_phone.getText().toString().trim();
                // Input is trimmed first, so a phone of only spaces counts as empty.
                if (phone.equals("")) {
                    Toast.makeText(RegisterActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(RegisterActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
                } else {
                    presenter.getCheckCode(phone);
                }
            }
        });
        btn_register.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String phone = edit_register_phone.getText().toString().trim();
                String code = edit_register_code.getText().toString().trim();
                String pwd = edit_register_pwd.getText().toString().trim();
                // The empty check comes first, so a 10-digit phone with a blank code gets the
                // empty-field message, not the invalid-phone one.
                if (phone.equals("") || code.equals("") || pwd.equals("")) {
                    Toast.makeText(RegisterActivity.this, "手机号、验证码和密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(RegisterActivity.this, "手机号不合法", Toast.LENGTH_SHORT).show();
                } else {
                    presenter.register(phone, code, pwd);
                }
            }
        });
    }

    public void getCodeBack(int code) {
        // 0 means the code was sent; every other value is shown as a failure.
        if (code == 0) {
            Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "验证码获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void registerBack(int code, String msg) {
        // The message is shown whatever the code, so a failure surfaces the caller's text.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (code == 0) {
            //注册成功，把手机号和密码带回登录界面
            Intent intent = new Intent();
            // The fields are read again here, trimmed, so the returned values are whatever the
            // inputs hold when the result arrives.
            intent.putExtra("phone", edit_register_phone.getText().toString().trim());
            intent.putExtra("pwd", edit_register_pwd.getText().toString().trim());
            // Result code 1 is what the login screen receives; AccountTest feeds it back and
            // checks that the login fields are filled.
            setResult(1, intent);
            finish();
        }
    }
}
