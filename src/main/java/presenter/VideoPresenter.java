/*
 * Requests video lists through VideoModel and routes each result to one of four child fragments.
 * VideoModel's Handler calls setList for message 1 and setMoreList for message 3, passing back the
 * page number, which selects the fragment.
 */
package presenter;

import android.support.v4.app.Fragment;

import beans.VideoBeans;

import fragment.VideoFragmentChild1;
import fragment.VideoFragmentChild2;
import fragment.VideoFragmentChild3;
import fragment.VideoFragmentChild4;

import java.util.List;

import model.VideoModel;

public class VideoPresenter {
    private VideoModel model;
    private Fragment fragment;


    public VideoPresenter(Fragment fragment) {
        this.fragment = fragment;
        model = new VideoModel();
    }

    public void getList(String url,int page){
        model.getList(url, page);
    }

    /**
     * Runs on VideoModel's handler thread. Page 1 to 4 picks VideoFragmentChild1 to 4 through
     * their static Instance fields, and other values drop the list.
     */
    public static void setList(List<VideoBeans> list, int page) {
        switch (page) {
            case 1:
                VideoFragmentChild1.Instance.setList(list);
                break;
            case 2:
                VideoFragmentChild2.Instance.setList(list);
                break;
            case 3:
                VideoFragmentChild3.Instance.setList(list);
                break;
            case 4:
                VideoFragmentChild4.Instance.setList(list);
                break;
        }
    }

    public void getMoreList(String url,int page){
        model.getMoreList(url, page);
    }

    /**
     * Uses the same page mapping as setList, but appends through each child's setMoreList.
     */
    public static void setMoreList(List<VideoBeans> list, int page) {
        switch (page) {
            case 1:
                VideoFragmentChild1.Instance.setMoreList(list);
                break;
            case 2:
                VideoFragmentChild2.Instance.setMoreList(list);
                break;
            case 3:
                VideoFragmentChild3.Instance.setMoreList(list);
                break;
            case 4:
                VideoFragmentChild4.Instance.setMoreList(list);
                break;
        }
    }

}
