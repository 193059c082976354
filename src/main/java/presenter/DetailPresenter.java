/*
 * Links the detail screen to DetailModel: instance methods forward requests for a document's
 * detail, collecting, uncollecting and posting a comment. The static methods push results to the
 * static DetailActivity.Instance instead of the activity field, so that instance must be set
 * before any of them is called.
 */
package presenter;

import model.DetailModel;

import view.DetailActivity;

public class DetailPresenter {
    private DetailModel model;
    private DetailActivity activity;

    public DetailPresenter(DetailActivity activity) {
        this.activity = activity;
        model = new DetailModel();
    }

    public void getDocDetail(String docId, String token) {
        model.getDocDetail(docId, token);
    }

    public void cancelCollected(String docId, String token) {
        model.cancelCollected(docId, token);
    }

    public void collect(String docId, String token, String channelId, String title, String url) {
        model.collect(docId, token, channelId, title, url);
    }

    public void submitTalk(String docId, String token, String channelId, String nickname, String content, String userid) {
        model.submitTalk(docId, token, channelId, nickname, content, userid);
    }

    /**
     * Passes the favorite state through unchanged as a string.
     */
    public static void setCollect(String isFavorite) {
        DetailActivity.Instance.setCollect(isFavorite);
    }

    public static void cancelBack(int isCancel, String msg) {
        DetailActivity.Instance.cancelBack(isCancel, msg);
    }

    public static void collectBack(int isCollect, String msg) {
        DetailActivity.Instance.collectBack(isCollect, msg);
    }

    public static void submitBack(String msg) {
        DetailActivity.Instance.submitBack(msg);
    }
}
