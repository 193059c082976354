/*
 * Requests life-section list data through LifeModel and routes each result to one of six child
 * fragments chosen by page number. The static setters reach those fragments only through their
 * static Instance fields, so the fragment for a page must exist when its data arrives.
 */
package presenter;

import android.support.v4.app.Fragment;

import beans.StateBeans;

import fragment.LifeFragmentChild1;
import fragment.LifeFragmentChild2;
import fragment.LifeFragmentChild3;
import fragment.LifeFragmentChild4;
import fragment.LifeFragmentChild5;
import fragment.LifeFragmentChild6;

import java.util.List;

import model.LifeModel;

public class LifePresenter {
    private LifeModel model;
    /**
     * Kept from the constructor but not used by any method here.
     */
    private Fragment fragment;


    public LifePresenter(Fragment fragment) {
        this.fragment = fragment;
        model = new LifeModel();
    }

    /**
     * The page value travels with the request and later picks the receiving fragment, so it must
     * be 1 to 6.
     */
    public void getList(String url,int page){
        model.getList(url, page);
    }

    /**
     * Page 1 goes to LifeFragmentChild1 and so on up to 6; any other value matches no case, and
     * the list is discarded without error.
     */
    public static void setList(List<StateBeans> list, int page) {
        switch (page) {
            case 1:
                LifeFragmentChild1.Instance.setList(list);
                break;
            case 2:
                LifeFragmentChild2.Instance.setList(list);
                break;
            case 3:
                LifeFragmentChild3.Instance.setList(list);
                break;
            case 4:
                LifeFragmentChild4.Instance.setList(list);
                break;
            case 5:
                LifeFragmentChild5.Instance.setList(list);
                break;
            case 6:
                LifeFragmentChild6.Instance.setList(list);
                break;
        }
    }

    public void getMoreList(String url,int page){
        model.getMoreList(url, page);
    }

    /**
     * Uses the same mapping as setList, delivering through each child's setMoreList.
     */
    public static void setMoreList(List<StateBeans> list, int page) {
        switch (page) {
            case 1:
                LifeFragmentChild1.Instance.setMoreList(list);
                break;
            case 2:
                LifeFragmentChild2.Instance.setMoreList(list);
                break;
            case 3:
                LifeFragmentChild3.Instance.setMoreList(list);
                break;
            case 4:
                LifeFragmentChild4.Instance.setMoreList(list);
                break;
            case 5:
                LifeFragmentChild5.Instance.setMoreList(list);
                break;
            case 6:
                LifeFragmentChild6.Instance.setMoreList(list);
                break;
        }
    }
}
