/*
 * Hosts two pages in a view pager, a DrivingRecordFragment and a UserStatisticsFragment, and keeps
 * a two-button segmented control in step with the pager in both directions. onCreateView builds
 * the pager and the control, and lets an optional FragmentHandleBack adjust the toolbar. refresh
 * tells the current page that it is visible again. While the fragment is resumed, the message
 * badge view is registered with the application's BadgeBus, and it is removed again on pause.
 */
package com.fennonor.car.activity.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.FragmentHandleBack;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.widgets.NestViewPager;

import info.hoang8f.android.segmented.SegmentedGroup;

public class EbikeStatisticsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.segmented)
    SegmentedGroup segmented;

    @BindView(R.id.viewPager)
    NestViewPager viewPager;

    @BindView(R.id.msgBadge)
    View msgBadge;

    /**
     * Optional and read only in onCreateView, so it must be set through setFragmentHandleBack
     * before the view is created to affect the toolbar.
     */
    FragmentHandleBack fragmentHandleBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ebike_statistics, container, false);
        ButterKnife.bind(this, rootView);
        initToolbar(toolbar);
        if (fragmentHandleBack != null) {
            fragmentHandleBack.handleToolBar(toolbar);
        }

        // Set after handleToolBar, so this title replaces any title that callback sets.
        setToolbarTitle("骑记");
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            private String[] mTitles = {"行车记录", "骑行统计"};

            // Page 0 is a DrivingRecordFragment and page 1 a UserStatisticsFragment; getCount
            // limits positions to the two titles, so the pager never asks for the null default.
            @Override
            public Fragment getItem(int i) {
                Fragment item = null;
                switch (i) {
                    case 0:
                        item = new DrivingRecordFragment();
                        break;
                    case 1:
                        item = new UserStatisticsFragment();
                        break;
                }
                return item;
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0, false);

        segmented.setTintColor(getResources().getColor(R.color.blue));
        // Checked before the listener is attached, so this initial check does not move the pager.
        segmented.check(R.id.btn_statistic);
        segmented.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors the page onto the control: page 0 checks btn_statistic and page 1 checks btn_ride.
     * The listener is removed around check so that onCheckedChanged does not call back into
     * setCurrentItem.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                segmented.setOnCheckedChangeListener(null);
                segmented.check(R.id.btn_statistic);
                segmented.setOnCheckedChangeListener(this);
                break;
            case 1:
                segmented.setOnCheckedChangeListener(null);
                segmented.check(R.id.btn_ride);
                segmented.setOnCheckedChangeListener(this);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reverse mapping of onPageSelected, which jumps to the page without a smooth scroll.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        switch (i) {
            case R.id.btn_ride:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.btn_statistic:
                viewPager.setCurrentItem(0, false);
                break;
        }
    }

    /**
     * instantiateItem on a FragmentPagerAdapter hands back the fragment already added for the
     * current position. It is cast to UserVisibleFragment and told that it is visible, so every
     * page must be of that type or the cast throws.
     */
    public void refresh() {
        ((UserVisibleFragment)viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).onVisibleToUserChanged(true, false);
    }
    /**
     * Badge registration is paired with onPause, so the BadgeBus holds the badge view only while
     * this fragment is resumed; a null bus skips both steps.
     */
    @Override
    public void onResume() {
        super.onResume();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            badgeBus.add(msgBadge);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            badgeBus.remove(msgBadge);
        }
    }

    public void setFragmentHandleBack(FragmentHandleBack fragmentHandleBack) {
        this.fragmentHandleBack = fragmentHandleBack;
    }
}
