/*
 * Updates the user profile: changeName and changeSex each post the token and one field to the same
 * update endpoint through Util.postForm. The what value, 1 or 2, routes the reply code to the
 * matching PersonPresenter callback on the thread that created the model.
 */
package model;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.FormEncodingBuilder;

import presenter.PersonPresenter;

import util.Util;

public class PersonModel {

    private String url = "http://cbgcv2.scol.com.cn/chuanReport/mvnforum/updateUser.json";

    // 1 修改昵称结果，2 修改性别结果，arg1 为 code，网络错误时为 -1
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PersonPresenter.changeNameBack(msg.arg1);
            } else if (msg.what == 2) {
                PersonPresenter.changeSexBack(msg.arg1);
            }
        }
    };

    public void changeName(String nickname, String token) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        builder.add("nickname", nickname);
        // Both requests share one URL and handler, so this what value is all that tells the two
        // replies apart.
        Util.postForm(url, builder, handler, 1);
    }

    public void changeSex(String sex, String token) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("token", token);
        builder.add("sex", sex);
        Util.postForm(url, builder, handler, 2);
    }
}
