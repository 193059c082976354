/*
 * Lets a logged-in user change their nickname and sex, starting from the values in the "data"
 * preferences. The sex field holds 1 for male and 2 for female, and the stored string is parsed
 * when the screen loads. The save button sends only values that differ from what is stored. The
 * presenter's answers arrive in changeNameBack and changeSexBack, which on code 0 store the new
 * value and reload the screen through initData.
 */
package view;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dradeno.cs.practiceprogram.R;

import presenter.PersonPresenter;

import util.NoDoubleClickListener;

/*编辑用户个人信息*/
public class PersonInfoActivity extends AppCompatActivity {

    private ImageView imageView;
    private EditText edit_nickname;
    private RadioGroup radioGroup;
    private Button btn_save_change;
    private SharedPreferences sharedPreferences;
    private PersonPresenter presenter;
    private String token;
    /**
     * The pending sex choice. It equals the stored value after initData and becomes 1 or 2
     * whenever the radio selection changes.
     */
    private int sex;
    /**
     * Set by each constructor call, so it refers to the most recently created instance and is
     * never cleared here.
     */
    public static PersonInfoActivity Instance = null;

    public PersonInfoActivity() {
        Instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_male) {
                    sex = 1;
                } else {
                    sex = 2;
                }
            }
        });
        btn_save_change.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //做昵称修改
                if (!edit_nickname.getText().toString().equals(sharedPreferences.getString("nickname", "")) && !edit_nickname.getText().toString().equals("")) {
                    //昵称不同并且不为空才修改
                    presenter.changeName(edit_nickname.getText().toString(), token);
                }
                //做性别修改
                if (Integer.parseInt(sharedPreferences.getString("sex", "0")) != sex) {
                    //性别改变
                    presenter.changeSex(String.valueOf(sex), token);
                }

            }
        });
    }

    private void initData() {
        Glide.with(this).load(sharedPreferences.getString("avatar", "")).into(imageView);
        edit_nickname.setHint(sharedPreferences.getString("nickname", ""));
        //设置初始
        if (Integer.parseInt(sharedPreferences.getString("sex", "0")) == 1) {
            radioGroup.check(R.id.radio_male);
        } else {
            radioGroup.check(R.id.radio_female);
        }
        // Read after the radio check on purpose. When initData runs again from a callback, check
        // may fire the listener and set sex to 1 or 2, and this line restores the stored value. A
        // stored 0 shows female checked but keeps sex at 0, so saving without touching the group
        // sends no sex change.
        sex = Integer.parseInt(sharedPreferences.getString("sex", "0"));
        // Missing preferences give an empty token and an empty nickname hint. A stored sex that is
        // not an integer string makes parseInt throw.
        token = sharedPreferences.getString("token", "");
    }

    private void initView() {
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        btn_save_change = (Button) findViewById(R.id.btn_save_change);
        sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        imageView = (ImageView) findViewById(R.id.my_img);
        // Uses the same transition name that MainActivity sets on its header image, so on API 21
        // and up the shared-element animation links the two images.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imageView.setTransitionName(getString(R.string.activity_image_trans));
        }
        presenter = new PersonPresenter();//声明p层
    }

    /**
     * Code 0 counts as success; any other code only shows a failure toast and leaves preferences
     * untouched. The nickname stored is the one in the edit box at the moment the answer arrives.
     */
    public void changeNameBack(int code) {
        if (code == 0) {
            Toast.makeText(this, "昵称修改成功", Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("nickname", edit_nickname.getText().toString());
            editor.commit();
            // initData resets sex to the stored value; a sex change sent with this nickname is
            // still waiting for its answer, which stores sex.
            int chosen = sex;
            initData();   //更新界面
            sex = chosen;
        } else {
            Toast.makeText(this, "昵称修改失败", Toast.LENGTH_SHORT).show();
        }

    }

    public void changeSexBack(int code) {
        if (code == 0) {
            Toast.makeText(this, "性别修改成功", Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores the sex field as it is when the answer arrives. initData then reloads the
            // radio selection and sex from that stored value.
            editor.putString("sex", String.valueOf(sex));
            editor.commit();
            initData();
        } else {
            Toast.makeText(this, "性别修改失败", Toast.LENGTH_SHORT).show();
        }
    }
}
