/*
 * Hosts four child lists in a ViewPager with a ViewPagerIndicator tab strip. initView creates the
 * children, adds them to a list in a fixed order and wraps that list in a FragmentPagerAdapter.
 * initEvent then binds the indicator to the pager.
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

public class VideoFragment extends Fragment{
    private View view;
    private ViewPagerIndicator indicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Each child is created only while its field is null, so if onCreateView runs again on this
     * instance the list keeps the same four children and does not grow.
     */
    private Fragment f1,f2,f3,f4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video,null,true);
        initView();
        initEvent();
        return view;
    }

    private void initView(){
        viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        indicator = (ViewPagerIndicator)view.findViewById(R.id.viewpager_indicator);
        if (f1 == null){
            f1 = new VideoFragmentChild1();
            fragments.add(f1);
        }
        if (f2 == null){
            f2 = new VideoFragmentChild2();
            fragments.add(f2);
        }
        if (f3 == null){
            f3 = new VideoFragmentChild3();
            fragments.add(f3);
        }
        if (f4 ==null){
            f4 = new VideoFragmentChild4();
            fragments.add(f4);
        }
        // The child fragment manager makes the pages nested fragments, which the children depend
        // on when they call getParentFragment. Page positions follow the order of the adds above:
        // child 1 at position 0 through child 4 at position 3.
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
        // The adapter is set here, before initEvent, so the pager already has its pages when the
        // indicator is attached to it.
        viewPager.setAdapter(adapter);
    }

    private void initEvent(){
        // This uses the views found in initView, so it must run after initView.
        indicator.setViewPager(viewPager, 0);
        indicator.setItemClickEvent();
    }
}
