/*
 * Shows a slide-down "more" menu over the current screen for the selected device and runs the
 * action picked from it. Its options open the edit, SIM and share screens, clear the total
 * mileage, or restart the unit. Every action works on the device returned by
 * WisdomFennonorApplication.getCurrentUeInfo. Bluetooth actions first check
 * UeContentFragment.isConnected; the restart also accepts UeContentFragment.isOnLine and then goes
 * through the server API. Both restart paths share one progress dialog and its countdown
 * subscription. Closing the menu removes the fragment and posts a MessageEvent so other components
 * can react.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.SimChargeActivity;
import com.fennonor.car.activity.UeEditActivity;
import com.fennonor.car.activity.UeShareActivity;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.utils.RkFragmentUtils;
import com.fennonor.car.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MenuMoreFragment extends BackHandledFragment {

    private static final String TAG = "MenuMoreFragment";

    /**
     * Values for ueType; any value other than TYPE_BATTERY, including the default 0, gets the
     * vehicle layout.
     */
    public static final int TYPE_UE = 1;
    public static final int TYPE_BATTERY = 2;

    @BindView(R.id.background_layout)
    View backgroundLayout;
    @BindView(R.id.menu_more_container)
    View menu_more_container;

    @BindView(R.id.menu_more_container2)
    LinearLayout menuMoreContainer2;
    @BindView(R.id.menu_1)
    LinearLayout menu_1;
    @BindView(R.id.menu_2)
    LinearLayout menu_2;
    @BindView(R.id.menu_3)
    LinearLayout menu_3;
    @BindView(R.id.menu_4)
    LinearLayout menu_4;
    @BindView(R.id.menu_5)
    LinearLayout menu_5;

    @BindView(R.id.snShare)
    TextView snShare;

    /**
     * Decides which menu rows are visible; set by getInstance and restored from the "ueType"
     * argument in onCreate.
     */
    private int ueType;

    /**
     * Only one progress dialog and one countdown exist at a time; showRestartUeProgressDialog
     * replaces both and cancelRestartUeProgressDialog clears both.
     */
    private MaterialDialog restartUeProgressDialog;
    private Subscription countDownSubscription;

    /**
     * Reuses a MenuMoreFragment already held by fm. In that case the given ueType is not applied
     * and the existing fragment keeps its own value; only a new instance gets it, both in the
     * field and in the arguments.
     */
    public static MenuMoreFragment getInstance(@NonNull FragmentManager fm, int ueType) {
        MenuMoreFragment fragment = (MenuMoreFragment) FragmentUtils.findFragment(fm,
            MenuMoreFragment.class);
        if (fragment == null) {
            fragment = new MenuMoreFragment();
            fragment.ueType = ueType;
            Bundle args = new Bundle();
            args.putInt("ueType", ueType);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type back from the arguments because a recreated fragment starts with the
        // field at 0; if the key is missing, the current field value is kept.
        if (getArguments() != null) {
            ueType = getArguments().getInt("ueType", ueType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_more, container, false);
        ButterKnife.bind(this, view);
        // The battery layout hides the second container and the SIM row (menu_3) and relabels the
        // share row; every other type shows them.
        if (ueType == TYPE_BATTERY) {
            menuMoreContainer2.setVisibility(View.GONE);
            snShare.setText("设备分享");
            menu_3.setVisibility(View.GONE);
        } else {
            menuMoreContainer2.setVisibility(View.VISIBLE);
            snShare.setText("车辆分享");
            menu_3.setVisibility(View.VISIBLE);
        }
        // A tap on the root view, outside the menu rows, closes the menu the same way the back key
        // does.
        view.setOnClickListener(v -> onBackPressed());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background fades from transparent to opaque while the menu starts twice the
        // vertical_height_92 dimension above the top and slides down to y = 0.
        backgroundLayout.setAlpha(0.0f);
        backgroundLayout.animate().alpha(1.0f);
        menu_more_container.setY(-getResources().getDimensionPixelOffset(R.dimen.vertical_height_92) * 2);
        menu_more_container.animate().y(0.0f);
        menu_1.setOnClickListener(v ->
            startActivityForResult(new Intent(getActivity(), UeEditActivity.class),
                117));
        menu_2.setOnClickListener(v -> {
            // Clearing mileage is a Bluetooth command, so without a Bluetooth connection only a
            // hint dialog appears and nothing is sent.
            if (UeContentFragment.isConnected) {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("是否确认清空当前车辆的总里程？")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearTotalMiles();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            } else {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行清空车辆总里程的操作。")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        });
        menu_3.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SimChargeActivity.class));
        });
        menu_4.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), UeShareActivity.class));
        });
        menu_5.setOnClickListener(v -> {
            // A restart needs either a Bluetooth connection or the device being online; with
            // neither, only a hint is shown.
            if (!UeContentFragment.isConnected && !UeContentFragment.isOnLine) {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("请靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行系统复位的操作。")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            } else {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage("是否确认进行系统复位？")
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        dialog.dismiss();
                        // Bluetooth takes priority. The progress dialog is shown here before the
                        // Bluetooth call, while the server path shows it from doOnSubscribe.
                        if (UeContentFragment.isConnected) {
                            showRestartUeProgressDialog(getActivity(), "系统复位中");
                            restartUe();
                        } else {
                            restartUeByServiceApi();
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows a non-cancelable indeterminate progress dialog and starts a countdown that closes it
     * on its own. A successful restart is never reported, so this countdown is what closes the
     * dialog in that case.
     */
    protected void showRestartUeProgressDialog(Context context, String title) {
        // Clearing first stops an earlier countdown from closing the new dialog early.
        cancelRestartUeProgressDialog();
        restartUeProgressDialog = new MaterialDialog.Builder(context)
            .content(title).cancelable(false).progress(true, 0).show();

        // closes the progress dialog automatically after a few seconds
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(aLong -> 5 - aLong.intValue())
            .take(5)
            .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Integer integer) {
                    // Cancelling here also unsubscribes this countdown, so it ends at the same
                    // time as the dialog.
                    if (integer == 1) {
                        cancelRestartUeProgressDialog();
                    }
                }
            });
    }

    /**
     * Safe to call repeatedly: each reference is checked and then nulled, so a second call does
     * nothing.
     */
    protected void cancelRestartUeProgressDialog() {
        if (restartUeProgressDialog != null) {
            restartUeProgressDialog.cancel();
            restartUeProgressDialog = null;
        }
        if (countDownSubscription != null && !countDownSubscription.isUnsubscribed()) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
    }

    /**
     * Sends the restart command over Bluetooth to the current device's getMac2 address. No
     * schedulers are set, so callbacks run wherever the client service delivers them. Neither
     * callback closes the progress dialog; the countdown does.
     */
    private void restartUe() {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext())
            .getRk410ApiService().restartECU(
                WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
            .subscribe(new Subscriber<ConfigResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // The "car not found" case is recognised by comparing the exception message
                    // with the have_not_find_car string resource. It gets an explanatory dialog,
                    // and any other error gets a generic failure toast.
                    if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                        new AlertDialogWrapper.Builder(getActivity())
                            .setTitle(getString(R.string.operate_fail))
                            .setMessage(getString(R.string.have_not_find_car_tips))
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    } else {
                        ToastUtil.showInfoToast(getActivity(), "系统复位失败", ToastUtil.Position.TOP);
                    }
                }

                @Override
                public void onNext(ConfigResult configResult) {

                }
            }));
    }

    /**
     * Restarts the device through the server by its serial number, for the case where it is online
     * but not connected by Bluetooth.
     */
    private void restartUeByServiceApi() {
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        // Returns quietly, with no dialog or toast, if the fragment is detached or there is no
        // current device or serial number.
        if (getActivity() == null || currentUeInfo == null
            || TextUtils.isEmpty(currentUeInfo.getUeSn())) {
            return;
        }
        // With two subscribeOn calls, the request itself runs on io, from the inner one. The
        // doOnSubscribe callback runs on the main thread, from the outer one, so the dialog is
        // created on the UI thread.
        addSub(RKServices.getUeService()
            .restartUe(getActivity(), currentUeInfo.getUeSn())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(
                () -> showRestartUeProgressDialog(getActivity(), "系统复位中"))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Response<ResponseBody>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    cancelRestartUeProgressDialog();
                    ToastUtil.showInfoToast(getActivity(), "系统复位失败",
                        ToastUtil.Position.TOP);
                }

                @Override
                public void onNext(Response<ResponseBody> responseBodyResponse) {
                    // Any status other than 200, or a null response, is treated as failure. On 200
                    // the dialog stays open until the countdown closes it.
                    if (responseBodyResponse == null
                        || responseBodyResponse.code() != 200) {
                        cancelRestartUeProgressDialog();
                        ToastUtil.showInfoToast(getActivity(), "系统复位失败",
                            ToastUtil.Position.TOP);
                    }
                }
            }));
    }

    @Override
    public boolean onBackPressed() {
        RkFragmentUtils.removeFragment(this);
        EventBus.getDefault().post(new MessageEvent("CLOSE_MENU_MORE_FRAGMENT"));
        return true;
    }

    /**
     * 清空当前车辆的总里程
     */
    private void clearTotalMiles() {
        // Both the serial number and the mac2 address must be present. The command is addressed by
        // mac2, and a missing value stops before any Bluetooth call.
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (currentUeInfo == null || TextUtils.isEmpty(currentUeInfo.getUeSn())
            || TextUtils.isEmpty(currentUeInfo.getMac2())) {
            ToastUtil.showInfoToast(getActivity(), "请选取要清空总里程的车辆",
                ToastUtil.Position.TOP);
            return;
        }
        // The command runs on io and its result toasts are shown on the main thread. A success
        // toast appears for each ConfigResult emitted.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
            .clearToalMiles(currentUeInfo.getMac2())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ConfigResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtil.showInfoToast(getActivity(), "清空当前车辆总里程失败",
                        ToastUtil.Position.TOP);
                }

                @Override
                public void onNext(ConfigResult configResult) {
                    ToastUtil.showInfoToast(getActivity(), "已经成功清空当前车辆总里程",
                        ToastUtil.Position.TOP);
                }
            }));
    }
}
