/*
 * Keeps the MainActivity passed in at construction and declares a MainModel field.
 */
package presenter;

import model.MainModel;

import view.MainActivity;

public class MainPresenter {
    private MainModel model;

    private MainActivity mainActivity;

    public MainPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
