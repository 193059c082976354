/*
 * Requests subject lists through SubjectModel and sends results to the single SubjectFragment
 * through its static Instance field. Unlike the paged presenters, it needs no routing switch.
 */
package presenter;

import android.support.v4.app.Fragment;

import beans.SubjectBeans;

import fragment.SubjectFragment;

import java.util.List;

import model.SubjectModel;

public class SubjectPresenter {
    private SubjectModel model;
    private Fragment fragment;

    public SubjectPresenter(Fragment fragment) {
        this.fragment = fragment;
        this.model = new SubjectModel();
    }

    public void getList() {
        model.getList();
    }

    public static void setList(List<SubjectBeans> list) {
        SubjectFragment.Instance.setList(list);
    }

    /**
     * The page index goes only to the model; results come back through setMoreList.
     */
    public void getMoreList(int pageIndex) {
        model.getMoreList(pageIndex);
    }

    public static void setMoreList(List<SubjectBeans> list){
        SubjectFragment.Instance.setMoreList(list);
    }

    /**
     * Takes no arguments and only triggers the fragment's setMsg.
     */
    public static void setMsg(){
        SubjectFragment.Instance.setMsg();
    }
}
