/*
 * Forwards nickname and sex changes to PersonModel. The static callbacks pass the resulting status
 * code to the static PersonInfoActivity.Instance, which must be set when they run.
 */
package presenter;

import model.PersonModel;

import view.PersonInfoActivity;

public class PersonPresenter {
    private PersonModel model;

    public PersonPresenter() {
        this.model = new PersonModel();
    }

    public void changeName(String nickname, String token) {
        model.changeName(nickname, token);
    }

    public void changeSex(String sex, String token) {
        model.changeSex(sex, token);
    }


    public static void changeNameBack(int code) {
        PersonInfoActivity.Instance.changeNameBack(code);
    }

    public static void changeSexBack(int code) {
        PersonInfoActivity.Instance.changeSexBack(code);
    }

}
