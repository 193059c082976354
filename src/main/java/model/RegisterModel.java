/*
 * Drives sign-up in two steps: getCheckCode posts a mobile number to ask for a verification code,
 * then register posts the number, code and password. Both go through Util.postForm. Its what
 * value, 1 or 2, routes the result code to RegisterPresenter, and for registration the message
 * text as well.
 */
package model;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.FormEncodingBuilder;

import presenter.RegisterPresenter;

import util.Util;

public class RegisterModel {

    // 1 验证码结果(arg1 为 code)，2 注册结果(arg1 为 code，obj 为提示信息)
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                RegisterPresenter.getCodeBack(msg.arg1);
            } else if (msg.what == 2) {
                // On network failure arg1 is -1 and obj holds the error text set by postForm.
                RegisterPresenter.registerBack(msg.arg1, msg.obj.toString());
            }
        }
    };

    public void getCheckCode(String phone) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobile", phone);
        Util.postForm("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/checkCode.json", builder, handler, 1);
    }

    public void register(String phone, String code, String password) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("mobile", phone);
        builder.add("code", code);
        builder.add("password", password);
        Util.postForm("http://cbgcv2.scol.com.cn/chuanReport/mvnforum/register.json", builder, handler, 2);
    }
}
