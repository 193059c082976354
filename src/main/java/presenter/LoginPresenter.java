package presenter;

import beans.UserBeans;

import com.dradeno.cs.practiceprogram.LoginActivity;

import model.LoginModel;

/**
 * The two setLoginInfo overloads report to LoginActivity.Instance. One passes the user bean, the
 * other a message string.
 */
public class LoginPresenter {
    public LoginModel model;

    public LoginPresenter() {
        this.model = new LoginModel();
    }


    public void getLoginInfo(String name,String pass){
        model.getLoginInfo(name,pass);
    }

    public static void setLoginInfo(UserBeans userbean){
        LoginActivity.Instance.loginBack(userbean);
    }
    public static void setLoginInfo(String msg){
        LoginActivity.Instance.loginBack(msg);
    }


}
