package presenter;

import model.RegisterModel;

import view.RegisterActivity;

/**
 * Forwards check-code and registration calls to RegisterModel. The static callbacks hand results
 * back through RegisterActivity.Instance.
 */
public class RegisterPresenter {
    private RegisterModel model;

    public RegisterPresenter() {
        this.model = new RegisterModel();
    }

    public void getCheckCode(String phone) {
        model.getCheckCode(phone);
    }

    public static void getCodeBack(int code) {
        RegisterActivity.Instance.getCodeBack(code);
    }

    public void register(String phone, String code, String password) {
        model.register(phone, code, password);
    }

    public static void registerBack(int code, String msg) {
        RegisterActivity.Instance.registerBack(code, msg);
    }

}
