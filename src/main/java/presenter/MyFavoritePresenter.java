/*
 * Forwards favorite-list requests with a token to MyFavoriteModel and hands results to the
 * favorites screen.
 */
package presenter;

import beans.FavoriteBeans;

import java.util.List;

import model.MyFavoriteModel;

import view.MyFavorite;

public class MyFavoritePresenter {
    private MyFavorite myFavorite;
    private MyFavoriteModel model;

    public MyFavoritePresenter(MyFavorite myFavorite) {
        this.myFavorite = myFavorite;
        this.model = new MyFavoriteModel();
    }

    public void getList(String token) {
        model.getList(token);
    }

    /**
     * Goes through the static MyFavorite.Instance, which must be set, to pass the list to the
     * screen's adapter.
     */
    public static void setList(List<FavoriteBeans> mList) {
        MyFavorite.Instance.setAdapter(mList);
    }
}
