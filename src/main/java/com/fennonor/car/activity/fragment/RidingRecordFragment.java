/*
 * Riding-record screen with a toolbar, a three-page view pager and a Segment tab control, kept in
 * step with each other. Pages 0, 1 and 2 are RidingStatisticsFragment,
 * RidingStatisticsWeekFragment and DrivingRecordFragment. A FragmentPagerAdapter builds them
 * through the child fragment manager. Tapping a tab jumps the pager without animation. Swiping the
 * pager selects the matching tab through onPageSelected.
 */
package com.fennonor.car.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennonor.car.R;
import com.fennonor.car.widgets.NestViewPager;
import com.fennonor.car.widgets.Segment;

public class RidingRecordFragment extends BaseFragment implements Segment.SegmentItemSelectedListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    NestViewPager viewPager;
    @BindView(R.id.segment)
    Segment segment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riding_record, container, false);

        ButterKnife.bind(this, view);

        initToolbar(toolbar);
        setToolbarTitle("骑记");

        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the host activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            private String[] mTitles = new String[]{"日统计", "周统计", "行车记录"};

            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 or 2 gets the daily statistics page. getCount comes
                // from mTitles, so adding a page needs both a new title and a new branch here.
                if (position == 1)
                    return new RidingStatisticsWeekFragment();
                else if (position == 2)
                    return new DrivingRecordFragment();
                else
                    return new RidingStatisticsFragment();
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });

        viewPager.addOnPageChangeListener(this);

        viewPager.setCurrentItem(0, false);

        segment.setSegmentItemSelectedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSegmentItemSelected(int index) {
        // Index 0 to 2 maps directly to the same pager page. Any other index is ignored.
        switch (index) {
            case 0:
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the segment in step after a swipe. Positions outside 0 to 2 leave the segment
        // unchanged.
        switch (position) {
            case 0:
                segment.selectTab1();
                break;
            case 1:
                segment.selectTab2();
                break;
            case 2:
                segment.selectTab3();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
