/*
 * Lists nearby e-bike stores in a sliding-up panel sized to the list's length. The caller gets an
 * instance through getInstance and must pass the list via setEbikeStoreList before the fragment is
 * attached. Tapping a row records its position and collapses the panel. When the panel reaches
 * fully collapsed, the fragment removes itself and posts the selected store on the default
 * EventBus. Back presses and outside taps follow the same collapse path, but they post nothing.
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
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.sothree.slidinguppanel.SlidingUpPanelAccess;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennonor.car.R;
import com.fennonor.car.activity.fragment.adapter.EbikeStoreListAdapter;
import com.fennonor.car.utils.SimplePaddingDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EbikeStoreListFragment extends BackHandledFragment {
    private static final String TAG = "EbikeListFragment";
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    /**
     * Reuses the fragment already added to this manager if one exists, so its state, including any
     * earlier list, is kept; otherwise it returns a new, unattached instance.
     */
    public static EbikeStoreListFragment getInstance(@NonNull FragmentManager fm) {

        EbikeStoreListFragment fragment = (EbikeStoreListFragment) FragmentUtils.findFragment(fm, EbikeStoreListFragment.class);
        if (fragment == null) {
            fragment = new EbikeStoreListFragment();
        }
        return fragment;
    }

    private float popUpPercent = 0.5f;
    /**
     * Number of rows that fit on one screen; the adapter skips the load animation for these first
     * rows.
     */
    private int mFirstPageItemCount = 3;
    /**
     * -1 means no row was chosen, so collapsing posts no event.
     */
    private int currentSelectedPosition;
    private List<EbikeStore> ebikeStoreList;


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

        if (ebikeStoreList == null) {
            // Recreated without a store list: there is nothing to show, so close the sheet.
            FragmentUtils.removeFragment(this);
            return;
        }

        // 获取窗口的可见区域
        Rect outRect1Visibility = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1Visibility);
        // Row height times row count over the visible window minus the toolbar. For example, 3
        // rows of 216 px over 1920 − 144 px gives 648 / 1776 ≈ 0.365.
        popUpPercent = (float) (getResources().getDimensionPixelOffset(R.dimen.vertical_height_72) * ebikeStoreList.size()) / (outRect1Visibility.height() - getResources().getDimensionPixelOffset(R.dimen.vertical_height_48));

        // Longer lists would need more than the full height, so the anchor is clamped to fully
        // expanded.
        if (popUpPercent > 1) {
            popUpPercent = 1;
        }
        // Integer division of the same space by one row height: 1776 / 216 = 8 whole rows.
        mFirstPageItemCount = (outRect1Visibility.height() - getResources().getDimensionPixelOffset(R.dimen.vertical_height_48)) / (getResources().getDimensionPixelOffset(R.dimen.vertical_height_72));

        // Resets any earlier selection, so a reused fragment does not post a stale store.
        currentSelectedPosition = -1;
        setToolbarTitle("网点列表");

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> {

            onBackPressed();

        });

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                if (slideOffset == 0) {
                    // The selected store is posted right after the removal request; the list
                    // itself is still held, so the indexed lookup works.
                    FragmentUtils.removeFragment(EbikeStoreListFragment.this);
                    if (currentSelectedPosition != -1) {
                        EventBus.getDefault().post(ebikeStoreList.get(currentSelectedPosition));
                    }
                }
                float alpha;
                if (slideOffset > popUpPercent) {
                    alpha = (slideOffset - popUpPercent) / (1 - popUpPercent);
                } else {
                    alpha = 0;
                }
                // Skips the setAlpha call when the value is unchanged, which happens for every
                // offset below the anchor.
                if (alpha != toolbar.getAlpha()) {
                    toolbar.setAlpha(alpha);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
            }
        });

        mLayout.setFadeOnClickListener(v -> mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRecyclerView.addItemDecoration(new SimplePaddingDecoration(getContext()));
        initAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the main thread 50 ms later and slides the panel up to the anchor computed in
        // onActivityCreated.
        new Handler().postDelayed(() -> {
            mLayout.setAnchorPoint(popUpPercent);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            SlidingUpPanelAccess.smoothSlideTo(mLayout, popUpPercent, 0);
        }, 50);

    }


    @Override
    public boolean onBackPressed() {
        // Returns true to consume back; the collapse then removes the fragment through the slide
        // listener without posting, unless a row was tapped earlier.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        return true;
    }


    private void initAdapter() {
        EbikeStoreListAdapter mAdapter = new EbikeStoreListAdapter(ebikeStoreList);
        mAdapter.openLoadAnimation();
        mAdapter.setNotDoAnimationCount(mFirstPageItemCount);
        // The position must be stored before collapsing, because the slide listener reads it when
        // the offset reaches 0.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            currentSelectedPosition = position;
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Must be called before onActivityCreated, which removes the fragment when the list is null;
     * the same list object backs the adapter.
     */
    public void setEbikeStoreList(List<EbikeStore> ebikeStoreList) {
        this.ebikeStoreList = ebikeStoreList;
    }
}
