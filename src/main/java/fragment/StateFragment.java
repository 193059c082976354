/*
 * Hosts five child pages in a ViewPager and links them to a ViewPagerIndicator. onCreateView first
 * runs initView, which finds the views, fills the page list and sets the pager adapter. It then
 * runs initEvent to bind the indicator, so the pager already has its adapter when the indicator is
 * attached.
 */
package fragment;

import android.os.Bundle;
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

public class StateFragment extends Fragment{

    private View view;

    private ViewPager viewPager;

    private ViewPagerIndicator indicator;

    private FragmentPagerAdapter adapter;

    private List<Fragment> fragments = new ArrayList<>();

    private Fragment f1;

    private Fragment f2;

    private Fragment f3;

    private Fragment f4;

    private Fragment f5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_state,null,true);
        initView();
        initEvent();
        return view;
    }
    private void initView() {
        viewPager=view.findViewById(R.id.viewpager_state);
        indicator= view.findViewById(R.id.indicator);
        // These null checks create and add each child only once per StateFragment instance, so a
        // repeated onCreateView does not add duplicates to fragments.
        if (f1==null) {
            f1= new StateFragmentChild1();
            fragments.add(f1);
        }
        if (f2==null) {
            f2= new StateFragmentChild2();
            fragments.add(f2);
        }
        if (f3==null) {
            f3= new StateFragmentChild3();
            fragments.add(f3);
        }
        if (f4==null) {
            f4= new StateFragmentChild4();
            fragments.add(f4);
        }
        if (f5==null) {
            f5= new StateFragmentChild5();
            fragments.add(f5);
        }

        // Uses the child fragment manager because the pages live inside this fragment. getItem
        // returns the stored instances in the order they were added.
        adapter=new FragmentPagerAdapter(getChildFragmentManager()) {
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
        indicator.setViewPager(viewPager,0);
        indicator.setItemClickEvent();
    }
}
