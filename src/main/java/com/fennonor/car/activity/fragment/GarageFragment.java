/*
 * Chooses which child fragment fills the garage screen from the user's UE list and keeps the
 * application's current UE in step with it. loadUeList renders the cached list, then fetches from
 * the server and renders again; loadUeListFromCache renders the cache only. Both feed initUeList,
 * then showContentView, then getCurrentUe, which picks the stored selection or the first entry.
 * The result is stored on WisdomFennonorApplication, and one of UeContentFragment,
 * BatteryContentFragment or EmptyFragment is shown through hide/show transactions. EventBus
 * messages and activity results trigger reloads; the bus registration spans onAttach to onDetach.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.utils.UePreferenceUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GarageFragment extends BaseFragment {

    /**
     * The three child slots are re-read by tag in onCreateView, so children restored by the child
     * fragment manager are reused instead of being added a second time.
     */
    private UeContentFragment mUeContentFragment;
    private BatteryContentFragment mBatteryContentFragment;
    private EmptyFragment mEmptyFragment;

    /**
     * Held so that showProgressDialog can cancel the previous dialog first, which keeps at most
     * one dialog referenced at a time.
     */
    private MaterialDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_garage, container, false);
        ButterKnife.bind(this, view);
        // These tags must match the ones passed to add() in the show* methods; a mismatch would
        // leave the field null and stack a duplicate child in R.id.parent.
        mUeContentFragment = (UeContentFragment) getChildFragmentManager().findFragmentByTag("UeContentFragment");
        mBatteryContentFragment = (BatteryContentFragment) getChildFragmentManager().findFragmentByTag("BatteryContentFragment");
        mEmptyFragment = (EmptyFragment) getChildFragmentManager().findFragmentByTag("EmptyFragment");
        // Runs on every view creation, so each return to this screen redraws from the cache and
        // then from the server.
        loadUeList();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Delivered on the main thread because it changes fragments. Only these two message strings
     * act; any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("REFRESH_CURRENT_UE")) {
            loadUeList();
        } else if (event.getMessage().equals("REFRESH_CURRENT_UE_FROM_CACHE")) {
            // The static flag is set to true before the cache-only reload, and nothing in this
            // class sets it back.
            WisdomFennonorApplication.isFromBackgroundForSimRecharge = true;
            loadUeListFromCache();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the whole attached lifetime, which can include times when no view exists
        // yet; unregistered in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 12 and 91 both force a full cache-then-server reload. resultCode is not
        // checked, so a cancelled result reloads too, and any other request code does nothing.
        switch (requestCode) {
            case 12:
                loadUeList();
                break;
            case 91:
                loadUeList();
                break;
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns the entry whose getUeSn equals
     * the stored selected SN, or else the first entry. Example: list [A1, B2] with selection "B2"
     * gives B2; with selection "X9" or an empty selection it gives A1.
     */
    public UeInfo getCurrentUe(List<UeInfo> ueInfoList) {
        if (ueInfoList == null || ueInfoList.size() <= 0) return null;
        String sn = UePreferenceUtils.getSelectedUeSn(getActivity());
        boolean found = false;
        UeInfo ueInfo = null;
        if (!TextUtils.isEmpty(sn)) {
            for (UeInfo u : ueInfoList) {
                if (u.getUeSn().equals(sn)) {
                    found = true;
                    ueInfo = u;
                    break;
                }
            }
        }
        if (!found) {
            ueInfo = ueInfoList.get(0);
        }
        return ueInfo;
    }

    /**
     * Shows an indeterminate progress dialog. Any earlier dialog is cancelled first, and nothing
     * is shown when the fragment has no activity.
     */
    public void showProgressDialog() {
        cancelProgressDialog();

        if (getActivity() == null) return;

        progressDialog = new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("努力加载中")
                .progress(true, 0)
                .show();
    }

    /**
     * Nulls the field after cancelling, so repeated calls are no-ops.
     */
    @Override
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Reads the cache on io, renders it on the main thread in map, then switches back to io and
     * always asks the server with the same paging (0, 999), rendering that result on the main
     * thread. The screen therefore updates twice. An UnLoginError clears the UE and shows the
     * empty view; any other error leaves the current view unchanged.
     */
    private void loadUeList() {
        addSub(RKServices.getUserService().getUEList(getActivity(), 0, 999, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(resp -> {
                    // initUeList changes child fragments, so it needs the main thread set by the
                    // observeOn just above; returning true only triggers the server step.
                    initUeList(resp);
                    return true;
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<UeListResp>>() {
                    @Override
                    public Observable<UeListResp> call(Boolean aBoolean) {
                        return RKServices.getUserService().getUEList(getActivity(), 0, 999, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A logged-out user is treated like an empty list: the current UE is
                        // cleared and EmptyFragment is shown.
                        if (e instanceof UnLoginError)
                            showContentView(null);
                    }

                    @Override
                    public void onNext(UeListResp resp) {
                        initUeList(resp);
                    }
                }));
    }

    /**
     * A single cache read with no server follow-up, used for the REFRESH_CURRENT_UE_FROM_CACHE
     * message.
     */
    private void loadUeListFromCache() {
        addSub(RKServices.getUserService().getUEList(getActivity(), 0, 999, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof UnLoginError)
                            showContentView(null);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        initUeList(ueListResp);
                    }
                }));
    }

    /**
     * A null response and a null getData5 are both passed on as a null list, which getCurrentUe
     * turns into the empty screen.
     */
    private void initUeList(UeListResp resp) {
        if (resp == null || resp.getData5() == null) {
            showContentView(null);
        } else {
            showContentView(resp.getData5());
        }
    }

    //显示相应的内容
    private void showContentView(List<UeInfo> list) {
        // When an SN starts with neither "B" nor "P", the UE is still stored as current, but no
        // transaction runs and the child shown before stays visible.
        UeInfo ueInfo = getCurrentUe(list);
        if (ueInfo != null) {
            // Bails out when detached, before touching application state or child fragments.
            if (getActivity() == null) return;
            WisdomFennonorApplication.setCurrentUeInfo(getContext(), ueInfo);
            if (ueInfo.getUeSn().startsWith("B")) {
                showContentFragment();
            } else if (ueInfo.getUeSn().startsWith("P")) {
                showBatteryFragment();
            }
        } else {
            WisdomFennonorApplication.setCurrentUeInfo(getContext(), null);
            showEmptyFragment();
        }

    }

    /**
     * Hides the battery and empty children if they are visible. If UeContentFragment is already
     * visible it calls startSyncTask instead of showing it; if it exists but is hidden it fades it
     * in. If it does not exist it is created with setDelayLoad(true) and added under the tag
     * looked up in onCreateView.
     */
    private void showContentFragment() {
        setToolbarTitle(getString(R.string.jz));
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mBatteryContentFragment != null && mBatteryContentFragment.isVisible()) {
            fragmentTransaction.hide(mBatteryContentFragment);
        }
        if (mEmptyFragment != null && mEmptyFragment.isVisible()) {
            fragmentTransaction.hide(mEmptyFragment);
        }
        if (mUeContentFragment != null) {
            if (mUeContentFragment.isVisible()) {
                mUeContentFragment.startSyncTask();
            } else {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.show(mUeContentFragment);
            }
        } else {
            mUeContentFragment = new UeContentFragment();
            mUeContentFragment.setDelayLoad(true);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.add(R.id.parent, mUeContentFragment, "UeContentFragment");
        }
        // commitAllowingStateLoss lets a commit from an async result that arrives after
        // onSaveInstanceState go through without IllegalStateException, at the cost that this
        // change may be missing after a state restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Mirrors showContentFragment with the roles of UeContentFragment and BatteryContentFragment
     * swapped, and the same R.string.jz title.
     */
    private void showBatteryFragment() {
        setToolbarTitle(getString(R.string.jz));
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mUeContentFragment != null && mUeContentFragment.isVisible()) {
            fragmentTransaction.hide(mUeContentFragment);
        }
        if (mEmptyFragment != null && mEmptyFragment.isVisible()) {
            fragmentTransaction.hide(mEmptyFragment);
        }
        if (mBatteryContentFragment != null) {
            if (mBatteryContentFragment.isVisible()) {
                mBatteryContentFragment.startSyncTask();
            } else {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.show(mBatteryContentFragment);
            }
        } else {
            mBatteryContentFragment = new BatteryContentFragment();
            mBatteryContentFragment.setDelayLoad(true);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.add(R.id.parent, mBatteryContentFragment, "BatteryContentFragment");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Unlike the other two show methods, this one keeps the toolbar title, makes no sync call when
     * the child is already visible, and sets no delay-load flag.
     */
    private void showEmptyFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (mUeContentFragment != null && mUeContentFragment.isVisible()) {
            fragmentTransaction.hide(mUeContentFragment);
        }
        if (mBatteryContentFragment != null && mBatteryContentFragment.isVisible()) {
            fragmentTransaction.hide(mBatteryContentFragment);
        }
        if (mEmptyFragment != null) {
            if (!mEmptyFragment.isVisible()) {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.show(mEmptyFragment);
            }
        } else {
            mEmptyFragment = new EmptyFragment();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.add(R.id.parent, mEmptyFragment, "EmptyFragment");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
