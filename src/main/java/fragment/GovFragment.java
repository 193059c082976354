/*
 * Shows eight child list fragments as swipeable pages in a ViewPager, with a ViewPagerIndicator
 * bound to the same pager. The children are created once per GovFragment instance and kept in
 * fragments, which the FragmentPagerAdapter serves by position. Because the adapter uses the child
 * fragment manager, each page's getParentFragment is this fragment, which GovFragmentChild1 and
 * GovFragmentChild2 use to get a Context. initView must run before initEvent, since the indicator
 * is bound to the pager that initView sets up.
 */
package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradeno.cs.practiceprogram.R;

import java.util.ArrayList;
import java.util.List;

import util.ViewPagerIndicator;

/**
 * 政府都风
 */


public class GovFragment extends Fragment {
    private View view;

    private ViewPagerIndicator indicator;

    //    ViewPager
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    private Fragment f1, f2, f3, f4, f5, f6, f7, f8;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the attach flag has no effect; the inflated view is returned for the
        // framework to add.
        view = inflater.inflate(R.layout.fragment_gov, null, true);
        initView();
        initEvent();
        return view;
    }


    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
        // The null checks keep fragments at eight entries when onCreateView runs again on the same
        // instance, because the fields and the list outlive the view; without them each rebuild
        // would append eight more pages.
        if (f1 == null) {
            f1 = new GovFragmentChild1();
            fragments.add(f1);
        }

        if (f2 == null) {
            f2 = new GovFragmentChild2();
            fragments.add(f2);
        }
        if (f3 == null) {
            f3 = new GovFragmentChild3();
            fragments.add(f3);
        }
        if (f4 == null) {
            f4 = new GovFragmentChild4();
            fragments.add(f4);
        }
        if (f5 == null) {
            f5 = new GovFragmentChild5();
            fragments.add(f5);
        }
        if (f6 == null) {
            f6 = new GovFragmentChild6();
            fragments.add(f6);
        }
        if (f7 == null) {
            f7 = new GovFragmentChild7();
            fragments.add(f7);
        }
        if (f8 == null) {
            f8 = new GovFragmentChild8();
            fragments.add(f8);
        }
        // A new adapter is built each time the view is created, over the same list; page order is
        // the order added above, with GovFragmentChild1 at position 0.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
    }

    private void initEvent() {
        // Binds the indicator to the pager with position 0 as the start.
        indicator.setViewPager(viewPager, 0);
        indicator.setItemClickEvent();
    }


}
