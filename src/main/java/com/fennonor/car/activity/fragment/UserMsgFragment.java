/*
 * Shows three message lists, for fault, alarm and system messages, in a pager kept in step with a
 * Segment tab control. onCreateView inflates the layout and binds views. It installs an adapter
 * that maps positions 0, 1 and 2 to FaultMsgFragment, AlarmMsgFragment and SystemMsgFragment. It
 * then registers the fragment as listener on both pager and segment, so a tab tap moves the pager
 * and a swipe selects the matching tab. The back row finishes the hosting activity.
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennonor.car.R;
import com.fennonor.car.widgets.NestViewPager;
import com.fennonor.car.widgets.Segment;

public class UserMsgFragment extends BaseFragment implements Segment.SegmentItemSelectedListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewPager)
    NestViewPager viewPager;
    @BindView(R.id.segment)
    Segment segment;

    @BindView(R.id.arrowBackLayout)
    LinearLayout arrowBackLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_msg, container, false);
        // The lines below use viewPager, segment and arrowBackLayout, which stay null until this
        // bind.
        ButterKnife.bind(this, view);
        // Child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            private String[] mTitles = new String[]{"故障消息", "告警消息", "系统消息"};

            @Override
            public Fragment getItem(int position) {
                // Only 1 and 2 are tested explicitly; position 0 and any other value fall through
                // to the fault list.
                if (position == 1)
                    return new AlarmMsgFragment();
                if (position == 2)
                    return new SystemMsgFragment();
                return new FaultMsgFragment();
            }

            @Override
            public int getCount() {
                // The page count comes from the title array. If a title is added without a branch
                // in getItem, the new page shows the fault list.
                return mTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Page 0 is chosen without animation; onPageSelected then selects the first segment tab.
        viewPager.setCurrentItem(0, false);
        segment.setSegmentItemSelectedListener(this);

        arrowBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, hence the check before
                // finish().
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSegmentItemSelected(int position) {
        // Each tab index maps to the pager page of the same number; values outside 0 to 2 leave
        // the current page unchanged.
        switch (position) {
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
        // Keeps the segment in step after a swipe, for example landing on page 2 selects the third
        // tab; other positions change nothing.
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
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
