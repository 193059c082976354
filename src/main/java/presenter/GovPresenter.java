/*
 * Requests government list data through GovModel and routes each result to one of eight child
 * fragments, chosen by the page number that travelled with the request. The static setters reach
 * those fragments only through their static Instance fields, so the target fragment must exist
 * when a result arrives.
 */
package presenter;

import android.support.v4.app.Fragment;

import beans.GovBeans;

import fragment.GovFragmentChild1;
import fragment.GovFragmentChild2;
import fragment.GovFragmentChild3;
import fragment.GovFragmentChild4;
import fragment.GovFragmentChild5;
import fragment.GovFragmentChild6;
import fragment.GovFragmentChild7;
import fragment.GovFragmentChild8;

import java.util.List;

import model.GovModel;

public class GovPresenter {
    private GovModel model;
    /**
     * Stored at construction but not read by any method here.
     */
    private Fragment fragment;


    public GovPresenter(Fragment fragment) {
        this.fragment = fragment;
        model = new GovModel();
    }

    /**
     * The page value picks the receiving fragment when the result comes back, so it must be 1 to
     * 8.
     */
    public void getList(String url,int page){
        model.getList(url, page);
    }

    /**
     * The page selects the target, for example 5 goes to GovFragmentChild5. Values outside 1 to 8
     * match no case, and the list is silently dropped.
     */
    public static void setList(List<GovBeans> list, int page) {
        switch (page) {
            case 1:
                GovFragmentChild1.Instance.setList(list);
                break;
            case 2:
                GovFragmentChild2.Instance.setList(list);
                break;
            case 3:
                GovFragmentChild3.Instance.setList(list);
                break;
            case 4:
                GovFragmentChild4.Instance.setList(list);
                break;
            case 5:
                GovFragmentChild5.Instance.setList(list);
                break;
            case 6:
                GovFragmentChild6.Instance.setList(list);
                break;
            case 7:
                GovFragmentChild7.Instance.setList(list);
                break;
            case 8:
                GovFragmentChild8.Instance.setList(list);
                break;
        }
    }

    /**
     * Same page rule as getList; the result arrives through setMoreList.
     */
    public void getMoreList(String url,int page){
        model.getMoreList(url, page);
    }

    /**
     * Uses the same page-to-fragment mapping as setList, but calls each child's setMoreList.
     */
    public static void setMoreList(List<GovBeans> list, int page) {
        switch (page) {
            case 1:
                GovFragmentChild1.Instance.setMoreList(list);
                break;
            case 2:
                GovFragmentChild2.Instance.setMoreList(list);
                break;
            case 3:
                GovFragmentChild3.Instance.setMoreList(list);
                break;
            case 4:
                GovFragmentChild4.Instance.setMoreList(list);
                break;
            case 5:
                GovFragmentChild5.Instance.setMoreList(list);
                break;
            case 6:
                GovFragmentChild6.Instance.setMoreList(list);
                break;
            case 7:
                GovFragmentChild7.Instance.setMoreList(list);
                break;
            case 8:
                GovFragmentChild8.Instance.setMoreList(list);
                break;
        }
    }
}
