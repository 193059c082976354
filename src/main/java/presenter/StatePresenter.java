/*
 * Requests state list data through StateModel and routes each result to one of five child
 * fragments chosen by page number. Delivery goes through the fragments' static Instance fields, so
 * each target fragment must exist when its data returns.
 */
package presenter;

import android.support.v4.app.Fragment;

import beans.StateBeans;

import fragment.StateFragmentChild1;
import fragment.StateFragmentChild2;
import fragment.StateFragmentChild3;
import fragment.StateFragmentChild4;
import fragment.StateFragmentChild5;

import java.util.List;

import model.StateModel;

public class StatePresenter {
    private StateModel model;
    /**
     * Stored from the constructor but not read by any method here.
     */
    private Fragment fragment;


    public StatePresenter(Fragment fragment) {
        this.fragment = fragment;
        model = new StateModel();
    }

    /**
     * The page value is passed on so the result can be routed back; it must be 1 to 5.
     */
    public void getList(String url,int page){
        model.getList(url, page);
    }

    /**
     * For example, page 2 updates StateFragmentChild2. Any value outside 1 to 5 matches no case,
     * and the list is ignored.
     */
    public static void setList(List<StateBeans> list, int page) {
        switch (page) {
            case 1:
                StateFragmentChild1.Instance.setList(list);
                break;
            case 2:
                StateFragmentChild2.Instance.setList(list);
                break;
            case 3:
                StateFragmentChild3.Instance.setList(list);
                break;
            case 4:
                StateFragmentChild4.Instance.setList(list);
                break;
            case 5:
                StateFragmentChild5.Instance.setList(list);
                break;
        }
    }

    public void getMoreList(String url,int page){
        model.getMoreList(url, page);
    }

    /**
     * Uses the same page-to-fragment mapping as setList, calling each child's setMoreList instead.
     */
    public static void setMoreList(List<StateBeans> list, int page) {
        switch (page) {
            case 1:
                StateFragmentChild1.Instance.setMoreList(list);
                break;
            case 2:
                StateFragmentChild2.Instance.setMoreList(list);
                break;
            case 3:
                StateFragmentChild3.Instance.setMoreList(list);
                break;
            case 4:
                StateFragmentChild4.Instance.setMoreList(list);
                break;
            case 5:
                StateFragmentChild5.Instance.setMoreList(list);
                break;
        }
    }

}
