/*
 * Shows a list of Ebike items in a sliding-up panel and reports the one the user picks. A caller
 * gets the instance through getInstance and must hand it the list with setEbikeList before
 * onActivityCreated runs. onActivityCreated sizes the panel from the list length, and onResume
 * slides the panel up to that height. Collapsing the panel removes the fragment and posts the
 * chosen Ebike on the default EventBus. Item clicks, the back button and taps on the faded area
 * all collapse the panel, and only an item click sets a selection.
 */
package com.fennonor.car.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FragmentUtils;
import com.dalbetia.rkserverapi.model.Ebike;
import com.sothree.slidinguppanel.SlidingUpPanelAccess;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennonor.car.R;
import com.fennonor.car.activity.fragment.adapter.EbikeListAdapter;
import com.fennonor.car.utils.SimplePaddingDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单例Fragment
 */
public class EbikeListFragment extends BackHandledFragment {
    private static final String TAG = "EbikeListFragment";

    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mLayout;

    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    /**
     * Rows that fit on one screen; it is 3 until onActivityCreated recomputes it, and it is then
     * passed to the adapter.
     */
    private int mFirstPageItemCount = 3;
    private List<Ebike> ebikeList;

    /**
     * Index of the clicked row, or -1 when there is none; it is read when the panel reaches offset
     * 0 to decide whether to post an Ebike.
     */
    private int currentSelectedPosition;

    /**
     * Fraction of the panel height used as the anchor, kept within 0..1; it is 0.5 until it is
     * computed from the list size.
     */
    private float popUpPercent = 0.5f;


    /**
     * Returns the fragment that findFragment locates in fm, or else a new instance; either way the
     * list must still be set.
     */
    public static EbikeListFragment getInstance(@NonNull FragmentManager fm) {
        EbikeListFragment fragment = (EbikeListFragment) FragmentUtils.findFragment(fm, EbikeListFragment.class);
        if (fragment == null) {
            fragment = new EbikeListFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ebike_list, container, false);
        ButterKnife.bind(this, rootView);
        initToolbar(toolbar);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (ebikeList == null) {
            // Recreated without a list: there is nothing to show, so close the sheet.
            FragmentUtils.removeFragment(this);
            return;
        }

        // Anchor fraction = list size times vertical_height_72 over the visible frame height minus
        // vertical_height_48. For example, 3 rows of 100 px in a 1000 px frame with a 100 px
        // offset give 300/900 ≈ 0.33, while 12 rows give 1200/900 and are clamped to 1.
        Rect frame= new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        popUpPercent = ((float) (getResources().getDimensionPixelOffset(R.dimen.vertical_height_72) * ebikeList.size()))
                /(frame.height() - getResources().getDimensionPixelOffset(R.dimen.vertical_height_48));
        if (popUpPercent > 1) {
            popUpPercent = 1.0f;
        }
        // Integer division of the same free height by one row gives how many rows fit; with the
        // numbers above, 900/100 = 9.
        mFirstPageItemCount = (frame.height() - getResources().getDimensionPixelOffset(R.dimen.vertical_height_48))
                /getResources().getDimensionPixelOffset(R.dimen.vertical_height_72);
        // Starts with no selection each time the view is set up.
        currentSelectedPosition = -1;
        setToolbarTitle("车辆列表");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                // Offset 0 means fully collapsed: the fragment removes itself, then posts the
                // selected Ebike if a row was clicked.
                if (slideOffset == 0) {
                    FragmentUtils.removeFragment(EbikeListFragment.this);
                    if (currentSelectedPosition != -1) {
                        EventBus.getDefault().post(ebikeList.get(currentSelectedPosition));
                    }
                }
                // The toolbar fades in only above the anchor. With popUpPercent 0.5, offset 0.75
                // gives (0.75-0.5)/0.5 = 0.5 alpha and offset 1 gives full opacity; at or below
                // the anchor the alpha stays 0.
                float alpha = (slideOffset > popUpPercent)
                        ? (slideOffset - popUpPercent) / (1 - popUpPercent) : 0;
                // Skips setAlpha when the value is unchanged, since slide events arrive repeatedly
                // while dragging.
                if (alpha != toolbar.getAlpha()) {
                    toolbar.setAlpha(alpha);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
            }
        });
        mLayout.setFadeOnClickListener(view ->
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new SimplePaddingDecoration(getContext()));
        //init adapter
        initAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred by 50 ms. It uses the popUpPercent set in onActivityCreated, so the panel opens
        // to the height the list needs, first as the anchor and then by a smooth slide to it.
        new Handler().postDelayed(() -> {
            mLayout.setAnchorPoint(popUpPercent);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            SlidingUpPanelAccess.smoothSlideTo(mLayout, popUpPercent, 0);
        }, 50);
    }

    @Override
    public boolean onBackPressed() {
        // Collapses the panel instead of leaving at once; removal follows from onPanelSlide at
        // offset 0, and returning true reports the back press as handled.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        return true;
    }

    private void initAdapter() {
        EbikeListAdapter adapter = new EbikeListAdapter(ebikeList);
        adapter.openLoadAnimation();
        // Passes the first-screen row count to the adapter's setNotDoAnimationCount, alongside the
        // load animation.
        adapter.setNotDoAnimationCount(mFirstPageItemCount);
        adapter.setOnItemClickListener((baseQuickAdapter, view, pos) -> {
            // Records the row before collapsing, so the offset-0 handler can post
            // ebikeList.get(pos).
            currentSelectedPosition = pos;
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Must be called before onActivityCreated; a null list makes the fragment remove itself there.
     */
    public void setEbikeList(List<Ebike> ebikeList) {
        this.ebikeList = ebikeList;
    }
}
