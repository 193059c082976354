/*
 * Hosts a swipeable pager of six child list fragments with a ViewPagerIndicator strip above it.
 * onCreateView inflates the layout, then initView creates the children and the pager adapter, and
 * initEvent ties the indicator to the pager at page 0. The fragments list and the child fields
 * outlive the view, so the null checks keep the children from being created and added twice when
 * the view is rebuilt.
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

public class LifeFragment extends Fragment {

    private View view;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    /**
     * Holds the pages in order; the adapter reads both its entries and its size from here.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Fragment f1, f2, f3, f4, f5, f6, f7;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_life, null, true);
        initView();
        initEvent();
        return view;
    }

    private void initView(){
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (ViewPagerIndicator) view.findViewById(R.id.viewpager_indicator);
        if (f1==null) {
            f1 = new LifeFragmentChild1();
            fragments.add(f1);
        }
        if (f2==null) {
            f2 = new LifeFragmentChild2();
            fragments.add(f2);
        }
        if (f3==null) {
            f3 = new LifeFragmentChild3();
            fragments.add(f3);
        }
        if (f4==null) {
            f4 = new LifeFragmentChild4();
            fragments.add(f4);
        }
        if (f5==null) {
            f5 = new LifeFragmentChild5();
            fragments.add(f5);
        }
        if (f6==null) {
            f6 = new LifeFragmentChild6();
            fragments.add(f6);
        }
        // Uses the child fragment manager, since the pages are nested inside this fragment, and
        // serves each page straight from the fragments list.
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

    private void initEvent(){
        // Must run after initView has given the pager its adapter; the indicator starts on the
        // first page and then handles tab clicks.
        indicator.setViewPager(viewPager, 0);
        indicator.setItemClickEvent();
    }
}
