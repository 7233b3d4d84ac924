/*
 * Shows live status and remote controls for the currently selected battery unit. Data comes from
 * two polls: a Bluetooth poll every 2 s and a server poll every 15 s. Both write into one cached
 * LatestCarStatus row per unit serial, and a Realm change listener redraws the screen from that
 * row through showCarStatusFromDB and showLatestCarStatus. Commands (find, power on/off, restart)
 * go over Bluetooth when the static isConnected flag is set; otherwise they go through the server
 * API. The order of calls matters: onAttach registers EventBus, onViewCreated opens the Realm and
 * watches the connection, onResume and onHiddenChanged start the timers, and onStop or hiding
 * stops them. After a successful power command, operationTime holds back poll results for 3 s so
 * the status written for that command is not overwritten right away.
 */
package com.fennonor.car.activity.fragment;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.kennyc.bottomsheet.BottomSheet;
import com.polidea.rxandroidble.RxBleConnection;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.model.CarInfo;
import com.dalbetia.rkserverapi.model.CarStatusUploadData;
import com.dalbetia.rkserverapi.model.CurrentCarStatus;
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.Order;
import com.dalbetia.rkserverapi.model.RideDayStatistic;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UploadUeVersion;
import com.dalbetia.rkserverapi.po.NewAddedUeDb;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.CarInfoResp;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.garvatec.ble.HexString;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.Rk44xxApiService;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCURequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.SyncTime;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.BatteryManagerActivity;
import com.fennonor.car.activity.EbikeStatisticsActivity;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.activity.UeLocActivity;
import com.fennonor.car.model.Gps;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.po.LatestCarStatus;
import com.fennonor.car.po.UeCacheInfo;
import com.fennonor.car.utils.AndroidTools;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.BusinessCommon;
import com.fennonor.car.utils.ByteConvert;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.RkFragmentUtils;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.utils.UePreferenceUtils;
import com.fennonor.car.widgets.ScaleImageButton;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 电池信息的主页面
 */

public class BatteryContentFragment extends BaseFragment {
    /**
     * Static volatile flag, readable from other classes, set only by the connection-state observer
     * in onViewCreated. Every command path reads it to choose Bluetooth or the server API. It is
     * volatile because the Realm-writing code that runs on RxJava io threads also reads it.
     */
    public static volatile boolean isConnected = false;
    /**
     * Derived in showLatestCarStatus from the cached row, where onlineStatus 0 means online. It
     * reflects the last stored report, not a live check, and stays at its old value while no row
     * exists.
     */
    public static volatile boolean isOnLine = false;
    /**
     * Period of the mTimer loop that calls getVehicleStatus. The first run starts with no delay.
     */
    public static final int BLE_REFRESH_INTERVAL = 2 * 1000;//蓝牙刷新的时间间隔毫秒
    /**
     * Period of the sTimer loop that calls getVehicleStatusFromServer. Like the Bluetooth loop, it
     * starts with no delay.
     */
    public static final int SEVER_REFRESH_INTERVAL = 15 * 1000;//获取服务器状态接口刷新间隔毫秒
    /**
     * Compared with Throwable.getMessage() in the Bluetooth command error handlers. On a match,
     * findEbike falls back to the server search, while powerOn and powerOff call
     * restartUeByServiceApi.
     */
    public static final String UNCONNECT_SCANED_DEVICE = "UNCONNECT_SCANED_DEVICE";
    /**
     * Request code passed to startActivityForResult when the user agrees to open the location
     * settings screen from checkLocPermissionAndGps.
     */
    public static final int REQUEST_CODE_OPEN_GPS = 111;

    /**
     * In onCreateView this tile gets the same computed height as the map and status tiles, and a
     * click opens the statistics activity.
     */
    @BindView(R.id.statisticsLayout)//历史记录
            FrameLayout statisticsLayout;
    /**
     * Shows a battery icon chosen by bcuControl in showLatestCarStatus. After a successful
     * power-on it is switched to status_p_selected.
     */
    @BindView(R.id.lockImage)
    ImageView lockImage;
    @BindView(R.id.lockLayout)
    LinearLayout lockLayout;
    /**
     * Despite its name, this view shows the remaining capacity percent. It is written together
     * with the arc progress by the animation in showLatestCarStatus, and its colour follows the
     * same capacity bands.
     */
    @BindView(R.id.voltage)
    TextView voltage;
    /**
     * Holds the remaining capacity as progress. Each redraw animates from the current
     * getProgress() value to the new capacity instead of jumping.
     */
    @BindView(R.id.arc_progress)
    ArcProgress mArcProgress;
    @BindView(R.id.mapLayout)
    LinearLayout mapLayout;//地图
    @BindView(R.id.gsmStatusLayout)
    LinearLayout gsmStatusLayout;
    @BindView(R.id.gsmStatusImage)
    ImageView gsmStatusImage;
    @BindView(R.id.gpsStatusImage)
    ImageView gpsStatusImage;
    @BindView(R.id.gpsStatusLayout)
    LinearLayout gpsStatusLayout;
    @BindView(R.id.faultLayout)
    LinearLayout faultLayout;
    @BindView(R.id.faultImage)
    ImageView faultImage;
    @BindView(R.id.moreBtn)
    ImageView moreBtn;
    @BindView(R.id.showUeListLayout)
    LinearLayout showUeListLayout;
    @BindView(R.id.dropdown)
    ImageView dropDown;
    /**
     * Shows getRemainderRange from the cached row, not total miles. showLatestCarStatus parses the
     * text currently shown here back into a number to use as the start of the next animation.
     */
    @BindView(R.id.totalMilesText)
    TextView totalMilesText;//里程
    /**
     * Click opens the battery manager screen, unless showLatestCarStatus found no cached row, in
     * which case a note asks the user to connect first.
     */
    @BindView(R.id.ueStatusLayout)
    FrameLayout ueStatusLayout;//当前行驶状态
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * The map view needs the fragment's lifecycle forwarded to it. This happens in onResume,
     * onPause, onHiddenChanged and onDestroy, and onDestroy then nulls the field.
     */
    @BindView(R.id.mMapView)
    TextureMapView mMapView;
    /**
     * Starts a find. showLatestCarStatus swaps its background to the disabled selector while the
     * unit is offline and Bluetooth is not connected.
     */
    @BindView(R.id.moreOperateBtn)
    Button moreOperateBtn;
    @BindView(R.id.statusImageV)
    ImageView statusImageV;
    @BindView(R.id.btStatusImg)
    ImageView btStatusImg;
    /**
     * Its text also serves as state. findEbikeByNetApi, powerOnByNetApi, powerOffByNetApi and
     * clickStyle compare it with the offline text "车辆已离线" to refuse network commands, so changing
     * that wording breaks those checks.
     */
    @BindView(R.id.connectModel)
    TextView connectModel;
    @BindView(R.id.oneDayMilesLabel)
    TextView oneDayMilesLabel;
    /**
     * Set in showLatestCarStatus from the sign of the stored current: idle, charging or
     * discharging.
     */
    @BindView(R.id.BatteryStatusLab)
    TextView batteryStatusLab;
    /**
     * Taken from mMapView in onCreateView. viewLocation and resetDefaultLocation clear its
     * overlays before drawing a new marker.
     */
    private BaiduMap mBaiduMap;

    /**
     * Toggle buttons inside the bottom sheet. Command callbacks call statusOn and statusOff to put
     * them back in line with the real outcome after success, failure or a cancelled dialog.
     */
    private ScaleImageButton findBtn, powerBtn;
    /**
     * Built once in initBottomSheet and dismissed in onDestroyView.
     */
    private BottomSheet bottomSheet;
    /**
     * Set when Bluetooth connects, so the first status read after connecting is saved and uploaded
     * even if it matches the cache. saveOrUpdateCarStatusFromBLE clears it.
     */
    private boolean connectReport;
    /**
     * The running capacity and range animation. It is cancelled before a new one starts so two
     * animations never write the same views at once.
     */
    private AnimatorSet animatorSet;
    /**
     * Bluetooth polling timer. queryVehicleStatusCycle replaces it with a new Timer each time,
     * because a cancelled Timer cannot take new tasks.
     */
    private Timer mTimer;
    /**
     * Server polling timer, replaced in the same way by queryVehicleStatusCycleFromServer.
     */
    private Timer sTimer;
    /**
     * Written by getOrderDetail on an io thread with the order fetched for the current unit.
     */
    private Order currentOrder;
    /**
     * One-shot flag read by startSyncTask. When true, the next sync is delayed and the flag is
     * cleared.
     */
    private boolean delayLoad;
    /**
     * Count of quick presses within the current three-press sequence in clickStyle.
     */
    private long clickCounts;
    /**
     * Time of the previous press in clickStyle. Zero means no press has been recorded yet.
     */
    private long time;
    /**
     * Live async query over every LatestCarStatus row. Each use filters it by the current unit
     * serial, and its listener redraws on any row change.
     */
    private RealmResults<LatestCarStatus> mCarStatusResults;
    /**
     * Default Realm opened in initRealm and closed in onDestroyView. Readers check isClosed()
     * first, because timer and network callbacks can arrive after the view is gone.
     */
    private Realm realm;
    /**
     * The 20-step countdown that closes the restart progress dialog. Kept so
     * cancelRestartUeProgressDialog can stop it early.
     */
    private Subscription countDownSubscription;
    /**
     * Realm from the server API library, opened in onCreate and closed in onDestroy. Used for the
     * NewAddedUeDb transactions in checkAndClearTotalMiles.
     */
    private Realm serverApiRealm;
    /**
     * Pending async transaction from checkAndClearTotalMiles. It is cancelled in onStop and before
     * a new one starts, so at most one is queued.
     */
    private RealmAsyncTask transaction;
    /**
     * Follow-up transaction that clears the new-unit mark after a successful mileage clear. It is
     * cancelled under the same rules.
     */
    private RealmAsyncTask updateTransaction;
    /**
     * Font loaded in onCreate and applied to the three numeric read-outs.
     */
    private Typeface typeFace;
    /**
     * Last marker options drawn by viewLocation.
     */
    private MarkerOptions mOverlay = null;
    /**
     * Pin icon shared by every marker and recycled in onDestroyView.
     */
    private BitmapDescriptor bdloc = null;
    /**
     * View of the change-vehicle form, inflated in getEbikeInfo when the unit has an order.
     */
    private View changeEbikeView;
    /**
     * Holds the change-vehicle form fields. The scanner result handled under request code 121 is
     * written into its serial field, so it must exist before that result arrives.
     */
    private ChangeEbikeViewHolder mChangeEbikeViewHolder;
    /**
     * Set when the cached update time is more than a minute old and the loading text is shown.
     * While it is true, showLatestCarStatus leaves rentLeftTimeText alone. A newer server report
     * clears it, and so does a server error, which also shows one network toast.
     */
    private boolean showLoading = false;
    /**
     * Firmware version read over Bluetooth in uploadUeVersion.
     */
    private FirmwareVersion ccuVersion;
    /**
     * Time of the last successful power command. Bluetooth and server poll results arriving within
     * 3000 ms of it are dropped, so the lock status written by saveOrUpdateLockStatusByOperation
     * is not replaced by a report taken before the command.
     */
    private long operationTime;
    /**
     * Indeterminate dialog shown during a controller restart. It is closed by the countdown, by a
     * failure, or by cancelRestartUeProgressDialog.
     */
    private MaterialDialog restartUeProgressDialog;
    /**
     * Set by showLatestCarStatus when the current unit has no cached row. The status tile click
     * uses it to decide between a note and the manager screen.
     */
    private boolean isNoCarStatusData = false;
    /**
     * Rental countdown ticker. startCountDownRentTime unsubscribes the old one before starting
     * another, so only one ticker writes rentLeftTimeText.
     */
    private Subscription countDownRentTimeSub = null;
    /**
     * Shared "yyyy-MM-dd HH:mm:ss" formatter used from the main thread, RxJava io threads and
     * AsyncTask threads. SimpleDateFormat keeps mutable state, so the two core format and parse
     * overloads are synchronized. DateFormat's convenience format(Date) and parse(String) route
     * through these two.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };
    //动画
    private ValueAnimator oneDayMilesAnim;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the whole attachment period and unregistered in onDetach, so
        // onMessageEvent still receives events while the view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance and applied in onCreateView to the range, power and
        // capacity read-outs.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pt_din_condensed_cyrillic.ttf");
        // Opened here and closed in onDestroy.
        serverApiRealm = RealmManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_content, container, false);
        ButterKnife.bind(this, view);
        initToolbar(toolbar);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu first closes the unit picker and turns the arrow back to 0°.
                // Both overlays use ebike_list_container, so only one is shown at a time. A second
                // press removes the menu again.
                Fragment f = RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
                if (f != null) {
                    dropDown.animate().rotation(0).start();
                    RkFragmentUtils.removeFragment(f);
                }
                Fragment fragment = RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), MenuMoreFragment.class);
                if (fragment != null) {
                    RkFragmentUtils.removeFragment(fragment);
                } else {
                    RkFragmentUtils.addFragment(getActivity().getSupportFragmentManager(), MenuMoreFragment.getInstance(getActivity().getSupportFragmentManager(), 2), R.id.ebike_list_container);
                }
            }
        });
        // Blank bottom label, so the arc shows only the number written by the capacity animation.
        mArcProgress.setBottomText("");
        mArcProgress.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.group_list_card_margin));

        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        //根据布局中占位图算出动态设置控件的高度
        int x = (dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2);
        // Tile height is one third of the screen width minus both horizontal margins. For example,
        // a 1080 px screen with 30 px margins gives 1020 / 3 = 340 px.
        int layout_height = x / 3;

        // The map, statistics and status tiles all get this height. Each cast assumes the tile's
        // parent is a LinearLayout, and a different parent type would throw ClassCastException.
        LinearLayout.LayoutParams sLayoutParams = (LinearLayout.LayoutParams) mapBackLayout.getLayoutParams();
        sLayoutParams.height = layout_height;
        mapBackLayout.setLayoutParams(sLayoutParams);

        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) statisticsLayout.getLayoutParams();
        mLayoutParams.height = layout_height;
        statisticsLayout.setLayoutParams(mLayoutParams);

        LinearLayout.LayoutParams uLayoutParams = (LinearLayout.LayoutParams) ueStatusLayout.getLayoutParams();
        uLayoutParams.height = layout_height;
        ueStatusLayout.setLayoutParams(uLayoutParams);

        // Toggles the unit picker. showOrHidePickEbikeFragment also closes the menu first.
        showUeListLayout.setOnClickListener(v -> {
            showOrHidePickEbikeFragment();
        });
        // Each status icon opens a dialog with a fixed explanation layout and a single confirm
        // button.
        lockLayout.setOnClickListener(v -> {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.please_note)
                    .customView(R.layout.tips_battery_lock, false)
                    .positiveText(R.string.confirm)
                    .show();
        });
        gsmStatusLayout.setOnClickListener(v -> {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.please_note)
                    .customView(R.layout.tips_ue_gsm, false)
                    .positiveText(R.string.confirm)
                    .show();
        });
        faultLayout.setOnClickListener(v -> {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.please_note)
                    .customView(R.layout.tips_ue_fault, false)
                    .positiveText(R.string.confirm)
                    .show();
        });
        btStatusLayout.setOnClickListener(v -> {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.please_note)
                    .customView(R.layout.tips_ue_bt, false)
                    .positiveText(R.string.confirm)
                    .show();
        });
        gpsStatusLayout.setOnClickListener(v -> {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.please_note)
                    .customView(R.layout.tips_ue_gps, false)
                    .positiveText(R.string.confirm)
                    .show();
        });
        // The empty listener makes the note banner clickable, so taps on it are consumed and not
        // passed to views underneath.
        noteSimRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeSimRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing this application-wide flag keeps checkIfNeedSimRecharge from showing
                // the renewal banner again until something sets the flag back to true.
                WisdomFennonorApplication.isFromBackgroundForSimRecharge = false;
                noteSimRechargeLayout.setVisibility(View.GONE);
            }
        });

        statisticsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EbikeStatisticsActivity.class);
                startActivity(intent);
            }
        });

        totalMilesText.setTypeface(typeFace);
        currentDayPowerText.setTypeface(typeFace);
        voltage.setTypeface(typeFace);


        ueStatusLayout.setOnClickListener(v -> {
            // With no cached status for the current unit, this shows a note about connecting to
            // the vehicle instead of opening the manager screen.
            if (isNoCarStatusData) {
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle(getString(R.string.please_note))
                        .setMessage(getString(R.string.to_connect_car_note))
                        .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                            di.dismiss();
                        }).show();
            } else {
                startActivity(new Intent(getActivity(), BatteryManagerActivity.class));
            }
        });


        // Pin icon reused for every marker drawn by viewLocation.
        bdloc = BitmapDescriptorFactory
                .fromResource(R.drawable.map_pins);

        mBaiduMap = mMapView.getMap();
        // The map stays hidden until it reports loaded, then becomes visible.
        mBaiduMap.setOnMapLoadedCallback(() -> mMapView.setVisibility(View.VISIBLE));
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        // Fixed zoom level applied before any position is set. viewLocation later changes only the
        // centre.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
        mBaiduMap.setMapStatus(u);
        //隐藏地图的第二个子控件（图标或缩放控件）
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // Opens the location screen. When a cached row exists for the current unit and the Realm
        // is open, the remaining capacity goes along as the "SOC" extra.
        mapLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), UeLocActivity.class);
            UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
            if (currentUeInfo != null) {
                // Checks that the Realm is open because the query below would fail on a closed
                // instance.
                if (mCarStatusResults != null && !realm.isClosed()) {
                    LatestCarStatus latestCarStatus = mCarStatusResults.where().equalTo("ueSn", currentUeInfo.getUeSn()).findFirst();
                    if (latestCarStatus != null) {
                        intent.putExtra("SOC", latestCarStatus.getRemainCapacity());
                    }
                }
            }
            startActivity(intent);
        });

        moreOperateBtn.setOnClickListener(v -> {
            // When the unit is neither connected over Bluetooth nor online, the user only gets a
            // hint. Otherwise Bluetooth find is preferred and the server search is the fallback.
            // Both paths show the same "searching" toast.
            if (!isConnected && !isOnLine) {
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle(getString(R.string.please_note))
                        .setMessage("请靠近车辆将会自动连接蓝牙")
                        .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                            di.dismiss();
                        }).show();
            } else {
                if (isConnected) {
                    findEbike();
                    ToastUtil.showInfoToast(getActivity(), "寻找电池中...", ToastUtil.Position.TOP);
                } else {
                    findEbikeByNetApi();
                    ToastUtil.showInfoToast(getActivity(), "寻找电池中...", ToastUtil.Position.TOP);

                }
            }
        });

        // Builds the bottom sheet and wires its find and power buttons.
        initBottomSheet();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Watches the Bluetooth connection state. Events are delivered on the main thread
            // because the handler writes to views, and the subscription goes to addSub.
            Subscription subscription = WisdomFennonorApplication.getRkBluetoothClient(getContext()).observeConnectionStateChanges()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RxBleConnection.RxBleConnectionState>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
                            // On connect, the screen switches to Bluetooth mode and hides the
                            // update-time line. connectReport is set so the next poll result is
                            // stored even if unchanged. Then three Bluetooth requests go out:
                            // gateway status, clock sync and firmware version upload.
                            if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
                                connectModel.setText("蓝牙操控模式");
                                rentLeftTimeText.setVisibility(View.GONE);
                                isConnected = true;
                                connectReport = true;
                                btStatusImg.setImageResource(R.drawable.bluetooth2_filled);
                                getGpsServiceStatus();
                                syncTime();
                                uploadUeVersion();

                            } else {//只要不是联接状态就是停止状态
                                // Any state other than connected counts as disconnected. The label
                                // comes from the cached row: onlineStatus 1 shows offline, any
                                // other value shows network mode, and no row or no selected unit
                                // shows offline.
                                UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                                if (currentUeInfo != null) {
                                    LatestCarStatus latestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", currentUeInfo.getUeSn()).findFirst();
                                    if (latestCarStatus != null) {
                                        if (latestCarStatus.getOnlineStatus() == 1) {
                                            connectModel.setText("车辆已离线");
                                        } else {
                                            connectModel.setText("网络操控模式");
                                        }

                                        // Source "1" marks a row last written from a Bluetooth
                                        // report, so the relative update time gets a "(蓝牙)"
                                        // suffix. A parse failure leaves the old text.
                                        if (!TextUtils.isEmpty(latestCarStatus.getSource()) && "1".equals(latestCarStatus.getSource())) {
                                            try {
                                                Date updateDate = df.parse(latestCarStatus.getUpdateTime());
                                                rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate) + "(蓝牙)");
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        connectModel.setText("车辆已离线");
                                    }
                                } else {
                                    connectModel.setText("车辆已离线");
                                }
                                rentLeftTimeText.setVisibility(View.VISIBLE);
                                // The flag is cleared after the label update. The next redraw from
                                // the Realm listener then uses the disconnected icon and label
                                // rules.
                                isConnected = false;
                                btStatusImg.setImageResource(R.drawable.bluetooth2);

                            }
                        }
                    });
            addSub(subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after subscribing. Events are handed to the main-thread scheduler, which cannot
        // run them before this method returns, so realm is set by the time the observer reads it.
        initRealm();
    }

    private void initRealm() {
        // The default Realm instance belongs to this view's lifetime and is closed in
        // onDestroyView.
        realm = Realm.getDefaultInstance();
        // findAllAsync returns at once. The listener fires when the first load finishes and again
        // on any change to any LatestCarStatus row, including rows of other units. Each time, it
        // redraws only the current unit.
        mCarStatusResults = realm.where(LatestCarStatus.class).findAllAsync();
        mCarStatusResults.addChangeListener(new RealmChangeListener<RealmResults<LatestCarStatus>>() {
            @Override
            public void onChange(RealmResults<LatestCarStatus> element) {
                showCarStatusFromDB();
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists, because the permission helper and the dialogs need
        // it.
        checkLocPermissionAndGps();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the map view.
        mMapView.onResume();
        // Restarts polling and the title load on every resume, because onStop cancels both timers.
        startSyncTask();
        // One-shot flag raised by the battery manager screen. It is reset before the dialog is
        // shown, so the success note appears only once.
        if (BatteryManagerActivity.openSuccess) {
            BatteryManagerActivity.openSuccess = false;
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage(getString(R.string.service_open_success))
                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                        di.dismiss();
                    }).show();
        }

        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            // The message badge view is registered only while resumed and removed in onPause.
            badgeBus.add(msgBadge);
        }
    }

    private void checkLocPermissionAndGps() {
        if (getActivity() == null) {
            return;
        }
        // Runtime permissions exist only from API 23. Below that, neither the permission nor the
        // location switch is checked.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean hasLocationPermission = RkPermission.hasPermission(getActivity(), RkPermission.LOCATION_PERMISSION);
            if (!hasLocationPermission) {
                new RkPermission.Builder(this)
                        .permissions(RkPermission.LOCATION_PERMISSION)
                        .noPermissionMsg(getString(R.string.permission_location_refuse_tips))
                        .rationaleMsg(getString(R.string.permission_location_rationale_tips))
                        .obtain();
            } else {
                // With the permission granted but location services off, the user is offered the
                // system location settings screen.
                if (!AndroidTools.gpsIsOpen(getActivity())) {
                    new AlertDialogWrapper.Builder(getActivity())
                            .setTitle(getString(R.string.please_note))
                            .setMessage(getString(R.string.gps_close_tips))
                            .setPositiveButton(R.string.to_set, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                }
                            })
                            .show();

                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null) {
            badgeBus.remove(msgBadge);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops both polling timers and cancels any pending mileage transactions, so no background
        // work writes to the Realm while stopped.
        stopQueryVehicleStatus();
        stopQueryVehicleStatusFromServer();
        if (transaction != null && !transaction.isCancelled()) {
            transaction.cancel();
        }
        if (updateTransaction != null && !updateTransaction.isCancelled()) {
            updateTransaction.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before closing the Realm, so no callback reaches a closed
        // instance.
        if (mCarStatusResults != null) {
            mCarStatusResults.removeAllChangeListeners();
        }
        if (realm != null) {
            realm.close();
        }

        if (mBaiduMap != null) {
            // Turns off the map's location layer before the view is dropped.
            mBaiduMap.setMyLocationEnabled(false);
        }

        if (bdloc != null) {
            // Frees the pin bitmap. A new one is created in the next onCreateView.
            bdloc.recycle();
        }
        if (bottomSheet != null) {
            // Dismisses the sheet so its window does not outlive the view.
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate.
        serverApiRealm.close();
        // 在onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            // Forwards destruction to the map view, then drops the reference.
            mMapView.onDestroy();
            mMapView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach.
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Lets other screens close the unit picker. The arrow rotation is reset the same way as in
        // the toggle.
        if (event.getMessage().equals("CLOSE_PICKEBIKE_FRAGMENT")) {
            Fragment f = RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
            if (f != null) {
                dropDown.animate().rotation(0).start();
                RkFragmentUtils.removeFragment(f);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 91 restarts both loops, server first, then Bluetooth. Each restart cancels
            // its old timer before creating a new one.
            case 91:
                queryVehicleStatusCycleFromServer();
                queryVehicleStatusCycle();
                break;
            // Result of the scanner started from the change-vehicle form. A non-empty code fills
            // the serial field and moves the caret to its end.
            case 121:
                if (data != null) {
                    String result = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(result)) {
                        mChangeEbikeViewHolder.ebikeUeSn.setText(result);
                        mChangeEbikeViewHolder.ebikeUeSn.setSelection(result.length());
                    }
                }
                break;
            // Result 117 only reloads the toolbar title from the cached unit info.
            case 117:
                initUeImageAndName();
                break;
        }
    }

    /**
     * Makes the next startSyncTask wait 300 ms before the cache redraw and 600 ms before polling.
     */
    public void setDelayLoad(boolean delay) {
        delayLoad = delay;
    }

    private void initCacheData() {
        // Draws the cached row at once. When Bluetooth is not connected, it also checks whether
        // that row is old enough to show the loading text.
        showCarStatusFromDB();
        if (!isConnected) {
            showCarStatusTimeLoading();
        }
    }

    /**
     * 启动蓝牙与服务器状态的轮询，并检查流量服务是否需要续费
     */
    private void requestData() {
        // Starts the Bluetooth loop, then the server loop, then the renewal check. Both loops fire
        // their first request right away.
        queryVehicleStatusCycle();
        queryVehicleStatusCycleFromServer();
        checkIfNeedSimRecharge();
    }

    public void startSyncTask() {
        // The title loads in the background and does not wait for the delay below.
        initUeImageAndName();
        if (delayLoad) {
            // The flag is flipped back so only one sync is delayed. Cached data is drawn at 300 ms
            // and network polling starts at 600 ms.
            delayLoad = !delayLoad;
            new Handler().postDelayed(this::initCacheData, 300);
            new Handler().postDelayed(this::requestData, 600);
        } else {
            // Without a pending delay, the cache redraw and polling start immediately on the
            // calling thread.
            initCacheData();
            requestData();
        }
    }

    public void stopSyncTask() {
        // Stops only the two timers. Pending Realm transactions are left alone here, unlike in
        // onStop.
        stopQueryVehicleStatus();
        stopQueryVehicleStatusFromServer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops polling and pauses the map. Showing again resumes the map, then restarts
        // the sync after 500 ms.
        if (hidden) {
            stopSyncTask();
            mMapView.onPause();
        } else {
            mMapView.onResume();
            new Handler().postDelayed(this::startSyncTask, 500);
        }
    }


    /**
     * Shows today's electricity consumption divided by 1000, animated by setOneDayPowerValue.
     */
    @BindView(R.id.currentDayPowerText)
    TextView currentDayPowerText;

    private void showOrHidePickEbikeFragment() {
        // Mirror of the menu button. It closes the menu first, then toggles the picker: the arrow
        // turns to 180° when opening and back to 0° when closing.
        Fragment f = RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), MenuMoreFragment.class);
        if (f != null) {
            RkFragmentUtils.removeFragment(f);
        }
        Fragment fragment = RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
        if (fragment != null) {
            dropDown.animate().rotation(0).start();
            RkFragmentUtils.removeFragment(fragment);
        } else {
            dropDown.animate().rotation(180).start();
            RkFragmentUtils.addFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.getInstance(getActivity().getSupportFragmentManager()), R.id.ebike_list_container);
        }
    }


    /**
     * Reads firmware version 0 over Bluetooth. If one is returned, it uploads the hardware and
     * software codes with the unit serial, reason 2 and the current time. Nothing is uploaded when
     * the read yields null, and errors are ignored.
     */
    private void uploadUeVersion() {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
            return;
        }
        // Both the Bluetooth read and the upload run on io threads because the result touches no
        // views.
        Subscription subscription = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().getFirmwareVersion(ueInfo.getMac2(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<FirmwareVersion, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(FirmwareVersion firmwareVersion) {
                        ccuVersion = firmwareVersion;
                        UploadUeVersion uploadUeVersion = null;
                        // A null version leads to Observable.empty() below, so the chain completes
                        // without an upload.
                        if (ccuVersion != null) {
                            uploadUeVersion = new UploadUeVersion();
                            uploadUeVersion.setCcuHardwareVersion(ccuVersion.getFirmVersionCode());
                            uploadUeVersion.setCcuSoftwareVersion(ccuVersion.getSoftVersionCode());
                        }
                        if (uploadUeVersion != null) {
                            uploadUeVersion.setCcSn(ueInfo.getUeSn());
                            uploadUeVersion.setUploadReason(2);
                            uploadUeVersion.setUploadTime(df.format(new Date()));
                            Gson gson = new Gson();
                            // The upload body is the Gson JSON of the version record.
                            return RKServices.getUploadService().dataUpload(getActivity(), gson.toJson(uploadUeVersion));
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                        // State 0 is the only response that is logged as a success. Other states
                        // are ignored.
                        if (baseResp != null && baseResp.getState() == 0) {
                            Log.d("cyyupload", "上报车辆版本成功");
                        }
                    }
                });
        addSub(subscription);
    }


    /**
     * 在地图上显示传入的位置
     */
    private void viewLocation(LatLng point, boolean refresh) {
        // Clears every overlay. A marker is drawn only when refresh is true, otherwise only the
        // centre moves. The centre is 0.0004° of latitude north of the point, so the pin sits
        // slightly below the middle of the map.
        mBaiduMap.clear();
        if (refresh) {
            mOverlay = new MarkerOptions().position(point).icon(bdloc)
                    .perspective(false).zIndex(7);
            mBaiduMap.addOverlay(mOverlay);
        }
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(point.latitude + 0.0004, point.longitude));
        mBaiduMap.setMapStatus(update);
    }

    @BindView(R.id.msgBtn)
    ImageView msgBtn;
    @BindView(R.id.msgBadge)
    View msgBadge;
    @BindView(R.id.btStatusLayout)
    LinearLayout btStatusLayout;
    @BindView(R.id.rentLeftTimeText)
    TextView rentLeftTimeText;
    @BindView(R.id.simLabel)
    TextView simLabel;
    @BindView(R.id.noteSimRechargeLayout)
    RelativeLayout noteSimRechargeLayout;
    @BindView(R.id.closeSimRecharge)
    ImageView closeSimRecharge;
    @BindView(R.id.mapBackLayout)
    RelativeLayout mapBackLayout;


    private void getEbikeInfo() {
        // Returns early when detached, because the service call and the dialogs need the activity.
        if (getActivity() == null) {
            return;
        }
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        // The lookup needs a non-empty serial for the current unit.
        if (currentUeInfo != null && !TextUtils.isEmpty(currentUeInfo.getUeSn())) {
            Subscription subscription = RKServices.getUeService().getEbikeInfo(getActivity(), currentUeInfo.getUeSn())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<EbikeInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(EbikeInfo ebikeInfo) {
                            // Closes any progress dialog left open by a previous operation.
                            cancelProgressDialog();
                            if (ebikeInfo != null) {
                                // Rental flag 0 marks the cached row "0", which lets
                                // showLatestCarStatus show the update time.
                                if (ebikeInfo.getRentalFlag() == 0) {
                                    UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                                    if (currentUeInfo != null && !TextUtils.isEmpty(currentUeInfo.getUeSn())) {
                                        // Reads and writes the row through the app's own
                                        // RealmManager, not this fragment's Realm. The change
                                        // listener then sees the new flag.
                                        LatestCarStatus latestCarStatus = com.fennonor.car.content.RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                                        latestCarStatus.setRentalFlag("0");
                                        com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
                                    }

                                } else if (ebikeInfo.getRentalFlag() == 1) {//有订单
                                    changeEbikeView = getActivity().getLayoutInflater().inflate(R.layout.change_ebike_view, null);
                                    mChangeEbikeViewHolder = new ChangeEbikeViewHolder(changeEbikeView);
                                    // The scan button starts the scanner in scan mode. Its result
                                    // comes back as request code 121 and fills this form's serial
                                    // field.
                                    mChangeEbikeViewHolder.scanUeSn.setOnClickListener(v -> {
                                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("KEY_SCAN_MODEL", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 121);
                                    });
                                    UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                                    if (currentUeInfo != null && !TextUtils.isEmpty(currentUeInfo.getUeSn())) {
                                        LatestCarStatus latestCarStatus = com.fennonor.car.content.RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                                        latestCarStatus.setRentalFlag("1");
                                        com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
                                    }
                                    getOrderDetail();
                                }
                            }
                        }
                    });
            addSub(subscription);
        }
    }

    /**
     * Shows the loading text when the cached update time is more than one minute old. For example,
     * a row updated 3 minutes ago gives 3 > 1, so "加载中..." appears. A row exactly one minute old
     * does not.
     */
    private void showCarStatusTimeLoading() {
        try {
            UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
            // Without a serial or with a closed Realm there is nothing to compare.
            if (currentUeInfo == null || TextUtils.isEmpty(currentUeInfo.getUeSn()) || realm.isClosed()) {
                return;
            }
            LatestCarStatus latestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", currentUeInfo.getUeSn()).findFirst();
            if (latestCarStatus != null && !TextUtils.isEmpty(latestCarStatus.getUpdateTime())) {
                Date dbTime = df.parse(latestCarStatus.getUpdateTime());
                long min = Common.getIntervalMinToNowTime(dbTime);
                if (min > 1) {
                    showLoading = true;
                    rentLeftTimeText.setText("加载中...");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * For a unit marked newly added, the mileage clear is attempted only within 24 hours of the
     * mark's creation time. On success, the mark is cleared in a second transaction.
     */
    private void checkAndClearTotalMiles() {
        // Only one clear transaction is kept pending. The old one is cancelled first.
        if (transaction != null && !transaction.isCancelled()) {
            transaction.cancel();
        }
        transaction = serverApiRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                if (ueInfo == null) {
                    return;
                }
                // Both the serial and the Bluetooth address are required: the serial for the
                // lookup and the address for the clear command.
                if (TextUtils.isEmpty(ueInfo.getUeSn()) || TextUtils.isEmpty(ueInfo.getMac2())) {
                    return;
                }
                NewAddedUeDb newAddedUeDb = realm.where(NewAddedUeDb.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
                if (newAddedUeDb == null) {
                    return;
                }
                if (newAddedUeDb.isNewAdd()) {
                    Date currentDate = new Date();
                    Date createDate = newAddedUeDb.getCreateTime();
                    if (createDate == null) {
                        return;
                    }
                    // Uses the absolute difference, so a creation time in the future is measured
                    // the same way. 24 × 3600 × 1000 = 86,400,000 ms still fits in an int.
                    long dif = Math.abs(createDate.getTime() - currentDate.getTime());
                    if (dif > 24 * 3600 * 1000) {
                        return;
                    }
                    // The retry handler counts failures. The first 9 are retried after 1 s each,
                    // and the 10th is passed on as an error, so there are at most 10 attempts. A
                    // Throwable that is not an Exception is passed on at once.
                    Subscription clearSub = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().clearToalMiles(ueInfo.getMac2()).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                        private int retryCount = 0;

                        @Override
                        public Observable<?> call(Observable<? extends Throwable> observable) {
                            return observable
                                    .flatMap(new Func1<Throwable, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Throwable throwable) {
                                            retryCount++;
                                            if (retryCount < 10 && throwable instanceof Exception) {
                                                return Observable.timer(1, TimeUnit.SECONDS);
                                            } else {
                                                return Observable.error(throwable);
                                            }
                                        }
                                    });
                        }
                    }).subscribe(new Subscriber<ConfigResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ConfigResult configResult) {
                            if (updateTransaction != null && !updateTransaction.isCancelled()) {
                                updateTransaction.cancel();
                            }
                            // The new-unit mark is cleared only if it is still set, so a repeated
                            // success does nothing.
                            updateTransaction = serverApiRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    NewAddedUeDb newAddedUeDb1 = realm.where(NewAddedUeDb.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
                                    if (newAddedUeDb1 != null && newAddedUeDb1.isNewAdd()) {
                                        newAddedUeDb1.setNewAdd(false);
                                    }
                                }
                            });

                        }
                    });

                }
            }
        });
    }


    /**
     * Manual mileage clear over Bluetooth. It reports success or failure with a toast and needs
     * both a serial and a Bluetooth address.
     */
    private void clearTotalMiles() {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn()) || TextUtils.isEmpty(ueInfo.getMac2())) {
            ToastUtil.showInfoToast(getActivity(), "请选取要清空总里程的车辆", ToastUtil.Position.TOP);
            return;
        }
        Subscription clearSub = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().clearToalMiles(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(getActivity(), "清空当前车辆总里程失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(ConfigResult configResult) {
                        ToastUtil.showInfoToast(getActivity(), "已经成功清空当前车辆总里程", ToastUtil.Position.TOP);
                    }
                });
    }

    /**
     * Looks up the current unit's row in the live results and hands it on. A null row makes
     * showLatestCarStatus show placeholders.
     */
    private void showCarStatusFromDB() {
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (currentUeInfo == null) {
            return;
        }
        // The listener can fire while the view is being torn down, so a closed Realm or missing
        // results end the redraw.
        if (mCarStatusResults == null || realm.isClosed()) {
            return;
        }
        LatestCarStatus carStatus = mCarStatusResults.where().equalTo("ueSn", currentUeInfo.getUeSn()).findFirst();
        showLatestCarStatus(carStatus);
    }


    /**
     * Slides the image from translationY 125 up to -25, overshooting, while fading it in from
     * alpha 0 to 1. Both run together for 350 ms. The local set is separate from the animatorSet
     * field.
     */
    private void showBottomSheetButton(ImageView imageView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator trans = ObjectAnimator.ofFloat(imageView,
                "translationY", 125, -25);
        trans.setDuration(350L);
        trans.setInterpolator(new OvershootInterpolator());
        ValueAnimator v = ObjectAnimator.ofFloat(imageView, "alpha", 0, 1);
        v.setEvaluator(new FloatEvaluator());
        v.setDuration(350L);
        animatorSet.play(trans).with(v);
        animatorSet.start();
    }


    private void initBottomSheet() {
        // The sheet view is inflated without a parent, because the sheet builder attaches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_view_battery, null);
        bottomSheet = new BottomSheet.Builder(getActivity())
                .setView(view)
                .setStyle(R.style.BottomSheet)
                .setCancelable(true).create();
        ImageView cancelBtn = (ImageView) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> {
            bottomSheet.cancel();
        });

        findBtn = (ScaleImageButton) view.findViewById(R.id.findBtn);
        // When connected, the find goes straight over Bluetooth. Otherwise a confirm dialog comes
        // first, and cancelling resets the button to its on state.
        findBtn.setScaleImageButtonClickListener(isOn -> {
            if (isConnected) {
                findEbike();
            } else {
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle(getString(R.string.please_note))
                        .setMessage("正在对当前车辆进行远程寻车操作，是否确认进行该操作？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                                findEbikeByNetApi();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                                findBtn.statusOn();
                            }
                        })
                        .show();
            }

        });
        powerBtn = (ScaleImageButton) view.findViewById(R.id.powerBtn);
        // isOn true leads to power off and false to power on. Without Bluetooth, each direction
        // asks for confirmation first, and cancelling puts the button back to the state it showed
        // before the press.
        powerBtn.setScaleImageButtonClickListener(isOn -> {
            if (isConnected) {
                if (isOn) {
                    powerOff();
                } else {
                    powerOn();
                }
            } else {
                if (isOn) {
                    new AlertDialogWrapper.Builder(getActivity())
                            .setTitle(getString(R.string.please_note))
                            .setMessage("正在对当前电池进行关闭保护模式的操作，是否确认进行该操作？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    powerOffByNetApi();

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    powerBtn.statusOn();
                                }
                            })
                            .show();
                } else {
                    new AlertDialogWrapper.Builder(getActivity())
                            .setTitle(getString(R.string.please_note))
                            .setMessage("正在对当前电池进行打开保护模式的操作，是否确认进行该操作？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    powerOnByNetApi();

                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                    powerBtn.statusOff();
                                }
                            })
                            .show();
                }
            }

        });

    }

    /**
     * 换车
     *
     * @param ueSn1
     * @param ueSn2
     * @param safeCode
     */
    private void replaceEbike(String ueSn1, String ueSn2, String safeCode) {
        // The first subscribeOn(io) is nearest the source, so the request runs on io. The later
        // subscribeOn(main) decides where doOnSubscribe runs, so the progress dialog is shown on
        // the main thread.
        Subscription subscription = RKServices.getUeService().replaceEbike(getActivity(), ueSn1, ueSn2, safeCode).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog(getActivity(), "换车中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        cancelProgressDialog();
                        // A 200 response posts REFRESH_CURRENT_UE and shows success. Any other
                        // code shows the server's error message, or a network toast if none can be
                        // read. A null response also gets the network toast.
                        if (responseBodyResponse != null && responseBodyResponse.code() == 200) {
                            EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage("换车成功")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();

                        } else if (responseBodyResponse != null) {
                            ErrorResp errorResp = new ErrorResp(responseBodyResponse);
                            if (errorResp != null && errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(getActivity())
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        })
                                        .show();

                            } else {
                                ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                });
        addSub(subscription);
    }


    /**
     * Binds the scan button and the serial and safe-code fields of the change-vehicle form.
     */
    static class ChangeEbikeViewHolder {
        @BindView(R.id.scanUeSn)
        ImageView scanUeSn;
        @BindView(R.id.ebikeUeSn)
        MaterialEditText ebikeUeSn;
        @BindView(R.id.ebikeSafeCode)
        MaterialEditText ebikeSafeCode;

        ChangeEbikeViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Same flow and thread rules as replaceEbike, for ending the rental with a serial and safe
     * code.
     */
    private void endEbike(String ueSn, String safeCode) {
        Subscription subscription = RKServices.getUeService().endEbike(getActivity(), ueSn, safeCode).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog(getActivity(), "还车中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        cancelProgressDialog();
                        if (responseBodyResponse != null && responseBodyResponse.code() == 200) {
                            EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.please_note))
                                    .setMessage("还车成功")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (responseBodyResponse != null) {
                            ErrorResp errorResp = new ErrorResp(responseBodyResponse);
                            if (errorResp != null && errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(getActivity())
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                });
        addSub(subscription);
    }

    private void restartUe() {
        // Bluetooth restart of the controller. The progress dialog is shown by the caller, and its
        // countdown closes it, because success triggers no action here.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk410ApiService().restartECU(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribe(new Subscriber<ConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The "vehicle not found" message gets its own dialog with a hint. Any
                        // other error only shows a toast.
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            ToastUtil.showInfoToast(getActivity(), "重启中控失败", ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onNext(ConfigResult configResult) {

                    }
                }));

    }

    /**
     * Network restart of the controller. Subscribing shows a dialog that the 20-step countdown
     * closes. An error or a non-200 response closes it early with a toast. On 200 it stays until
     * the countdown ends.
     */
    private void restartUeByServiceApi() {
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (getActivity() == null || currentUeInfo == null || TextUtils.isEmpty(currentUeInfo.getUeSn())) {
            return;
        }
        Subscription subscription = RKServices.getUeService().restartUe(getActivity(), currentUeInfo.getUeSn()).subscribeOn(Schedulers.io())
                .doOnSubscribe(() -> {
                    showRestartUeProgressDialog(getActivity(), "中控重启中");
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelRestartUeProgressDialog();
                        ToastUtil.showInfoToast(getActivity(), "中控重启失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        if (responseBodyResponse == null || responseBodyResponse.code() != 200) {
                            cancelRestartUeProgressDialog();
                            ToastUtil.showInfoToast(getActivity(), "中控重启失败", ToastUtil.Position.TOP);
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Bluetooth find. Every outcome puts the find button back to on.
     */
    private void findEbike() {
        Subscription subscription = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().find(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Not found shows a hint dialog, an unconnected scanned device falls back
                        // to the server search, and any other error shows a toast.
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (UNCONNECT_SCANED_DEVICE.equals(e.getMessage())) {
                            findEbikeByNetApi();
                        } else {
                            ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
                        }
                        findBtn.statusOn();
                    }

                    @Override
                    public void onNext(RemoteControlResult remoteControlResult) {
                        findBtn.statusOn();
                        // A reply that reports no success counts as a failed find.
                        if (!remoteControlResult.isSuccess()) {
                            ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
                        }
                    }
                });
        addSub(subscription);
    }

    private void findEbikeByNetApi() {
        // Refuses the network search while the label shows the offline text, and puts the button
        // back.
        if (connectModel.getText().toString().equals("车辆已离线")) {
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.operate_fail))
                    .setMessage("车辆已离线，无法进行网络寻车")
                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                        di.dismiss();
                    }).show();
            findBtn.statusOn();
            return;
        }
        // The server search uses the unit serial. Only a 200 response counts as success.
        Subscription subscription = RKServices.getUeService().search(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        findBtn.statusOn();
                        ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        findBtn.statusOn();
                        if (responseBodyResponse == null || responseBodyResponse.code() != 200) {
                            ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
                        }
                    }
                });
    }

    /**
     * 上电
     */
    private void powerOn() {
        // Bluetooth power-on. On success, the button turns on, the lock icon changes,
        // operationTime is set, and lock status 2 is written to the cache right away.
        Subscription subscription = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().powerOn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {


                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the button goes back to off. An unconnected scanned device
                        // leads to restartUeByServiceApi.
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (UNCONNECT_SCANED_DEVICE.equals(e.getMessage())) {
                            restartUeByServiceApi();
                        } else {
                            ToastUtil.showInfoToast(getActivity(), "上电失败", ToastUtil.Position.TOP);
                        }
                        powerBtn.statusOff();
                    }

                    @Override
                    public void onNext(RemoteControlResult result) {
                        if (result.isSuccess()) {
                            powerBtn.statusOn();
                            lockImage.setImageResource(R.drawable.status_p_selected);
                            operationTime = System.currentTimeMillis();
                            saveOrUpdateLockStatusByOperation(2);
                        } else {
                            // A reply that reports no success shows the power-on failure hint.
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.poweron_fail_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                            powerBtn.statusOff();
                        }
                    }
                });
        addSub(subscription);
    }

    private void powerOnByNetApi() {
        // Same offline guard as the network find.
        if (connectModel.getText().toString().equals("车辆已离线")) {
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.operate_fail))
                    .setMessage("车辆已离线，无法进行网络上电")
                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                        di.dismiss();
                    }).show();
            powerBtn.statusOff();
            return;
        }
        // Network power-on. A 200 response gets the same handling as a Bluetooth success,
        // including lock status 2 and the 3 s hold on poll results.
        Subscription subscription = RKServices.getUeService().poweron(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        powerBtn.statusOff();
                        ToastUtil.showInfoToast(getActivity(), "上电失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        if (responseBodyResponse != null && responseBodyResponse.code() == 200) {
                            powerBtn.statusOn();
                            lockImage.setImageResource(R.drawable.status_p_selected);
                            operationTime = System.currentTimeMillis();
                            saveOrUpdateLockStatusByOperation(2);
                        } else {
                            powerBtn.statusOff();
                            ToastUtil.showInfoToast(getActivity(), "上电失败", ToastUtil.Position.TOP);
                        }
                    }
                });
    }

    /**
     * 断电
     */
    private void powerOff() {
        // Bluetooth power-off. On success, the button turns off and lock status 1 is written to
        // the cache. On failure or a negative reply, the button goes back to on.
        Subscription subscription = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().powerOff(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (UNCONNECT_SCANED_DEVICE.equals(e.getMessage())) {
                            restartUeByServiceApi();
                        } else {
                            ToastUtil.showInfoToast(getActivity(), "断电失败", ToastUtil.Position.TOP);
                        }
                        powerBtn.statusOn();
                    }

                    @Override
                    public void onNext(RemoteControlResult result) {
                        if (result.isSuccess()) {
                            powerBtn.statusOff();
                            operationTime = System.currentTimeMillis();
                            saveOrUpdateLockStatusByOperation(1);
                        } else {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.poweroff_fail_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                            powerBtn.statusOn();
                        }
                    }
                });
        addSub(subscription);
    }

    private void powerOffByNetApi() {
        // Same offline guard. Here the button is put back to on, because the press was asking to
        // turn power off.
        if (connectModel.getText().toString().equals("车辆已离线")) {
            new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.operate_fail))
                    .setMessage("车辆已离线，无法进行网络下电")
                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                        di.dismiss();
                    }).show();
            powerBtn.statusOn();
            return;
        }
        Subscription subscription = RKServices.getUeService().poweroff(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        powerBtn.statusOn();
                        ToastUtil.showInfoToast(getActivity(), "断电失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        // A non-200 or missing response undoes the button change. A 200 response
                        // writes lock status 1.
                        if (responseBodyResponse == null || responseBodyResponse.code() != 200) {
                            powerBtn.statusOn();
                            ToastUtil.showInfoToast(getActivity(), "断电失败", ToastUtil.Position.TOP);
                        } else {
                            powerBtn.statusOff();
                            operationTime = System.currentTimeMillis();
                            saveOrUpdateLockStatusByOperation(1);
                        }
                    }
                });
        addSub(subscription);
    }


    private void powerOffAndLock() {
        // Powers off, then locks. The lock runs only if power-off reports success.
        final Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService();
        Subscription subscription = rk4103ApiService.powerOff(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<RemoteControlResult, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(RemoteControlResult remoteControlResult) {
                        if (remoteControlResult != null && remoteControlResult.isSuccess()) {
                            return rk4103ApiService.lock(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2());
                        } else {
                            // A failed power-off becomes an error with the power_off_fail message,
                            // so onError can tell which step failed by comparing messages.
                            return Observable.error(new Exception(getString(R.string.power_off_fail)));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            if (getString(R.string.power_off_fail).equals(e.getMessage())) {
                                new AlertDialogWrapper.Builder(getActivity())
                                        .setTitle(getString(R.string.operate_fail))
                                        .setMessage(getString(R.string.poweroff_fail_tips))
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(getActivity(), "断电设防失败", ToastUtil.Position.TOP);
                            }
                        }
                        powerBtn.statusOn();
                    }

                    @Override
                    public void onNext(RemoteControlResult result) {
                        // On success only the button and operationTime change. No lock status is
                        // written to the cache here.
                        if (result.isSuccess()) {
                            powerBtn.statusOff();
                            operationTime = System.currentTimeMillis();
                        } else {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.lock_fail_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                            powerBtn.statusOn();
                        }
                    }
                });
        addSub(subscription);
    }

    private void unLockAndPowerOn() {
        // Unlocks, then powers on. Power-on runs only after a successful unlock.
        final Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService();
        Subscription subscription = rk4103ApiService.unlock(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<RemoteControlResult, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(RemoteControlResult remoteControlResult) {
                        if (remoteControlResult != null && remoteControlResult.isSuccess()) {
                            return rk4103ApiService.powerOn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2());
                        } else {
                            // A failed unlock becomes an error with the lock_off_fail message, so
                            // onError shows the unlock hint and not the generic toast.
                            return Observable.error(new Exception(getString(R.string.lock_off_fail)));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.have_not_find_car_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            if (getString(R.string.lock_off_fail).equals(e.getMessage())) {
                                new AlertDialogWrapper.Builder(getActivity())
                                        .setTitle(getString(R.string.operate_fail))
                                        .setMessage(getString(R.string.unlock_fail_tips))
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int which) {
                                                di.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(getActivity(), "撤防上电失败", ToastUtil.Position.TOP);
                            }
                        }
                        powerBtn.statusOn();
                    }

                    @Override
                    public void onNext(RemoteControlResult result) {
                        if (result.isSuccess()) {
                            powerBtn.statusOn();
                            operationTime = System.currentTimeMillis();
                        } else {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage(getString(R.string.poweron_fail_tips))
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface di, int which) {
                                            di.dismiss();
                                        }
                                    })
                                    .show();
                            powerBtn.statusOff();
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Reads the gateway service status over Bluetooth. If the fragment is still attached and the
     * status is 0, it asks to open the service.
     */
    private void getGpsServiceStatus() {
        final Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService();
        Subscription subscription = rk4103ApiService.getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        // The reply can arrive after the fragment is detached. isAdded() stops the
                        // follow-up call, which needs the activity.
                        if (BatteryContentFragment.this.isAdded() && gpsParameter != null) {
                            int serviceStatus = gpsParameter.getServiceStatus();
                            if (serviceStatus == 0) {
                                openOrCloseService(true);
                            }
                        }
                    }
                });
    }

    /**
     * Writes the gateway status over Bluetooth with a fixed string argument and the open flag.
     * Both the request and the result handling stay on io threads.
     */
    private void openOrCloseService(boolean open) {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getActivity()).getRk4103ApiService()
                .setGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2(), "128938493939293", open).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<ConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigResult configResult) {
                        if (configResult != null) {
                            configResult.isSuccess();
                        }
                    }
                }));
    }

    /**
     * Puts one zero byte in front of the raw bytes before converting, so {0x01, 0x02} becomes
     * {0x00, 0x01, 0x02}. Any conversion exception is printed and null is returned.
     */
    private RK4103Fault parseFault(byte[] respData) {
        RK4103Fault fault = null;
        try {
            RK4103Fault f = new RK4103Fault();
            respData = ByteConvert.byteMerger(new byte[]{0x00}, respData);
            return RkFieldConverter.bytes2entity(f, respData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (RkFieldException e) {
            e.printStackTrace();
        } catch (FieldConvertException e) {
            e.printStackTrace();
        }
        return fault;
    }

    /**
     * Splits seconds into days, hours, minutes and seconds. Leading zero units are left out, but
     * once one unit is printed every smaller unit follows, even when zero. For example, 90061
     * gives "1天1小时1分钟1秒", 3600 gives "1小时0分钟0秒", 59 gives "59秒", and 0 gives an empty string.
     */
    private String formatRentLeftTime(Long seconds) {
        long d1 = (seconds) / (24 * 60 * 60);
        long h1 = (seconds) % (24 * 60 * 60) / (60 * 60);
        long m1 = (seconds) % (24 * 60 * 60) % (60 * 60) / 60;
        long s1 = (seconds) % (24 * 60 * 60) % (60 * 60) % 60;
        String time = "";
        if (d1 != 0) {
            time = d1 + "天";
        }

        if (!TextUtils.isEmpty(time)) {
            time += h1 + "小时";
        } else if (h1 != 0) {
            time += h1 + "小时";
        }

        if (!TextUtils.isEmpty(time)) {
            time += m1 + "分钟";
        } else if (m1 != 0) {
            time += m1 + "分钟";
        }
        if (!TextUtils.isEmpty(time)) {
            time += s1 + "秒";
        } else if (s1 != 0) {
            time += s1 + "秒";
        }
        return time;
    }

    private void getOrderDetail() {
        // Returns early when detached, because both lookups need the activity.
        if (getActivity() == null) {
            return;
        }
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
            return;
        }
        // Fetches the order by the unit's order id. The order is stored and its end time starts
        // the countdown, and both steps run on an io thread.
        Subscription orderSubscription = RKServices.getUeService()
                .getOrder(getActivity(), ueInfo.getOrderId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Order order) {
                        currentOrder = order;
                        if (order != null) {
                            startCountDownRentTime(order.getEndTime());
                        }
                    }
                });
        addSub(orderSubscription);
    }

    /**
     * Counts down to the order's end time once a second.
     */
    private void startCountDownRentTime(String endTime) {
        try {
            // Stops an earlier countdown so two tickers never write the same text.
            if (countDownRentTimeSub != null) {
                countDownRentTimeSub.unsubscribe();
                countDownRentTimeSub = null;
            }

            Date currentDate = Calendar.getInstance().getTime();
            long currentTime = currentDate.getTime();
            Date end = df.parse(endTime);
            long rentOverTime = end.getTime();
            // The remaining time is computed once, in whole seconds truncated. Later ticks
            // subtract the tick number from it, so the display does not re-read the clock.
            long dif = (rentOverTime - currentTime) / 1000;

            // Emits dif, dif−1, … every second. For example, with 90 s left it shows "1分钟30秒",
            // then "1分钟29秒", and from tick 90 on it shows the expired text.
            countDownRentTimeSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<Long>>() {
                        @Override
                        public Observable<Long> call(Long aLong) {
                            return Observable.just(dif - aLong);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            if (aLong > 0) {
                                rentLeftTimeText.setText(formatRentLeftTime(aLong));
                            } else {
                                rentLeftTimeText.setText("租用时间已到期");
                            }
                        }
                    });

            addSub(countDownRentTimeSub);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on the sTimer thread every 15 s. It returns early when detached or when no serial is
     * selected.
     */
    private void getVehicleStatusFromServer() {
        if (getActivity() == null) {
            return;
        }
        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
            return;
        }
        Subscription subscription = RKServices.getUeService().getCarInfo(this.getActivity(), ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(carInfoResp -> {
                    // Drops replies within 3000 ms of a power command. A command at t is followed
                    // by a drop at t+2000 and a kept reply at t+3000.
                    if (System.currentTimeMillis() - operationTime < 3000) {
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .map(new Func1<CarInfoResp, CarInfo>() {
                    @Override
                    public CarInfo call(CarInfoResp carInfoResp) {
                        if (carInfoResp != null) {
                            // State 0 with data and a report time is stored and passed on. A
                            // missing report time or missing data deletes the cached row, which
                            // makes the listener show placeholders. Other non-zero states with
                            // data are ignored.
                            if (carInfoResp.getState() == 0 && carInfoResp.getData() != null) {
                                CarInfo carInfo = carInfoResp.getData();
                                if (!TextUtils.isEmpty(carInfo.getLastReportTime())) {
                                    saveOrUpdateCarStatusFromServer(carInfo);
                                    return carInfo;
                                } else {
                                    com.fennonor.car.content.RealmManager.deleteLatestCarStatus(ueInfo.getUeSn());
                                }
                            } else if (carInfoResp.getData() == null) {
                                com.fennonor.car.content.RealmManager.deleteLatestCarStatus(ueInfo.getUeSn());
                            }
                        }
                        // Null flows on to onNext, which then shows only the cached update time.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request falls back to the cached update time. If the loading
                        // text was shown, it also shows one network toast and stops loading.
                        showCacheUpdateTime();
                        if (showLoading) {
                            showLoading = false;
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onNext(CarInfo carinfo) {
                        try {
                            if (carinfo != null) {
                                // The fault flag from the server is stored even while Bluetooth is
                                // connected.
                                com.fennonor.car.content.RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), carinfo.getFault());

                            }
                            // The update-time text is taken from the server reply only when
                            // Bluetooth is off. Otherwise the cached time is shown.
                            if (carinfo != null && !isConnected && !realm.isClosed()) {
                                LatestCarStatus origLatestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
                                Date dbTime = null;
                                if (origLatestCarStatus != null && !TextUtils.isEmpty(origLatestCarStatus.getUpdateTime())) {
                                    dbTime = df.parse(origLatestCarStatus.getUpdateTime());
                                }

                                // The server time wins when the cache has no time or when the
                                // reported time is strictly later. It is labelled "(蓝牙)" when the
                                // source is "1".
                                if (dbTime == null || (!TextUtils.isEmpty(carinfo.getLastReportTime()) && df.parse(carinfo.getLastReportTime()).after(dbTime))) {
                                    showLoading = false;
                                    //来源为"1"时表示由蓝牙上报，时间后加注(蓝牙)
                                    String flag = carinfo.getSource();
                                    if (!TextUtils.isEmpty(flag) && "1".equals(flag.trim())) {
                                        Date updateDate = df.parse(carinfo.getLastReportTime());
                                        rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate) + "(蓝牙)");
                                    } else {
                                        Date updateDate = df.parse(carinfo.getLastReportTime());
                                        rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate));
                                    }
                                } else {
                                    showCacheUpdateTime();
                                }
                            } else {
                                showCacheUpdateTime();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Shows how long ago the cached row was updated. It does nothing while Bluetooth is connected,
     * because the connect handler hides this text.
     */
    private void showCacheUpdateTime() {
        try {
            if (isConnected) {
                return;
            }
            UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
            // A missing serial or a closed Realm leaves the text unchanged.
            if (currentUeInfo == null || TextUtils.isEmpty(currentUeInfo.getUeSn()) || realm.isClosed()) {
                return;
            }
            LatestCarStatus latestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", currentUeInfo.getUeSn()).findFirst();
            if (latestCarStatus != null && !TextUtils.isEmpty(latestCarStatus.getUpdateTime())) {
                //来源为"1"时表示由蓝牙上报，时间后加注(蓝牙)
                String flag = latestCarStatus.getSource();
                if (!TextUtils.isEmpty(flag) && "1".equals(flag.trim())) {
                    Date updateDate = df.parse(latestCarStatus.getUpdateTime());
                    rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate) + "(蓝牙)");
                } else {
                    Date updateDate = df.parse(latestCarStatus.getUpdateTime());
                    rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate));
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on an io thread inside the server poll's map step. An existing row is merged with the
     * status and location rules below. Otherwise a new row is filled from every server field.
     */
    private void saveOrUpdateCarStatusFromServer(final CarInfo carinfo) {
        try {
            if (getContext() == null) {
                return;
            }
            UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
            if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
                return;
            }
            LatestCarStatus latestCarStatus = com.fennonor.car.content.RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
            if (latestCarStatus != null) {
                // Checked again, because the fragment can detach while this runs off the main
                // thread.
                if (getContext() == null) {
                    return;
                }
                assignNewCarStatus(latestCarStatus, carinfo);
                assignNewLoction(latestCarStatus, carinfo);
                com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
            } else {
                latestCarStatus = new LatestCarStatus();
                latestCarStatus.setVoltage(carinfo.getVoltage());
                latestCarStatus.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                latestCarStatus.setTotalMiles(carinfo.getTotalMilesValue());
                latestCarStatus.setTodayMiles(carinfo.getTodayMiles());
                latestCarStatus.setRemainCapacity(carinfo.getRemainCapacityValue());
                latestCarStatus.setFault(carinfo.getFault());
                latestCarStatus.setUpdateTime(carinfo.getLastReportTime());
                latestCarStatus.setSource(carinfo.getSource());
                latestCarStatus.setCurrent(carinfo.getCurrent());
                // While Bluetooth is connected, the lock status from the server is ignored, so the
                // value from Bluetooth reports and commands stays.
                if (!isConnected) {
                    latestCarStatus.setLockStatus(carinfo.getLockStatus());
                }
                latestCarStatus.setSoh(carinfo.getSohValue());
                latestCarStatus.setLon(carinfo.getLon());
                latestCarStatus.setLat(carinfo.getLat());
                latestCarStatus.setGpsSatellite(carinfo.getGpsSatellite());
                latestCarStatus.setLastLocTime(carinfo.getLastLocationTime());
                latestCarStatus.setOnlineStatus(carinfo.getOnlineStatus());
                latestCarStatus.setLocationType(carinfo.getLocationType());
                latestCarStatus.setHorizontalAccuracy(carinfo.getHorizontalAccuracy());
                latestCarStatus.setBcuControl(carinfo.getBcuControl());
                latestCarStatus.setBcuStatus(carinfo.getBcuStatus());
                latestCarStatus.setDayTotalPower(carinfo.getDayTotalPower());//当日功耗
                latestCarStatus.setTotalPower(carinfo.getTotalPower());
                latestCarStatus.setElectricityConsumption(carinfo.getElectricityConsumption());
                latestCarStatus.setRemainderRange(carinfo.getRemainderRange());
                com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
            }

        } catch (ParseException e) {
            // A malformed time from the merge helpers ends up here, and nothing is saved for that
            // reply.
            e.printStackTrace();
        }
    }

    private void assignNewCarStatus(LatestCarStatus latestCarStatus, CarInfo carinfo) throws ParseException {
        if (getContext() == null) {
            return;
        }
        if (carinfo == null || TextUtils.isEmpty(carinfo.getLastReportTime())) {
            return;
        }
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
            return;
        }

        // A malformed report time throws from here to the caller, which then saves nothing.
        Date serverTime = df.parse(carinfo.getLastReportTime());
        // Returns without changes when the serial, totals, today's miles, capacity, fault, report
        // time and online status all match the cached row.
        if (latestCarStatus.getUeSn() != null && latestCarStatus.getUpdateTime() != null
                && latestCarStatus.getUeSn().equals(ueInfo.getUeSn()) &&
                latestCarStatus.getTotalMiles() == carinfo.getTotalMilesValue() &&
                latestCarStatus.getTodayMiles() == carinfo.getTodayMiles() &&
                latestCarStatus.getRemainCapacity() == carinfo.getRemainCapacityValue() &&
                latestCarStatus.getFault() == carinfo.getFault() &&
                latestCarStatus.getUpdateTime().equals(carinfo.getLastReportTime()) &&
                latestCarStatus.getOnlineStatus() == carinfo.getOnlineStatus()) {
            return;
        }
        latestCarStatus.setUeSn(ueInfo.getUeSn());
        latestCarStatus.setTotalMiles(carinfo.getTotalMilesValue());
        latestCarStatus.setTodayMiles(carinfo.getTodayMiles());
        latestCarStatus.setRemainCapacity(carinfo.getRemainCapacityValue());
        latestCarStatus.setSoh(carinfo.getSohValue());
        latestCarStatus.setFault(carinfo.getFault());
        latestCarStatus.setSource(carinfo.getSource());
        // Lock status from the server is taken only when Bluetooth is not connected.
        if (!isConnected) {
            latestCarStatus.setLockStatus(carinfo.getLockStatus());
        }

        latestCarStatus.setUpdateTime(carinfo.getLastReportTime());
        latestCarStatus.setOnlineStatus(carinfo.getOnlineStatus());
        // A voltage of 0 from the server keeps the stored voltage.
        if (carinfo.getVoltage() != 0) {
            latestCarStatus.setVoltage(carinfo.getVoltage());
        }
        latestCarStatus.setBcuControl(carinfo.getBcuControl());
        latestCarStatus.setBcuStatus(carinfo.getBcuStatus());
        latestCarStatus.setDayTotalPower(carinfo.getDayTotalPower());
        latestCarStatus.setTotalPower(carinfo.getTotalPower());
        latestCarStatus.setBcuControl(carinfo.getBcuControl());
        latestCarStatus.setElectricityConsumption(carinfo.getElectricityConsumption());
        latestCarStatus.setRemainderRange(carinfo.getRemainderRange());
        latestCarStatus.setCurrent(carinfo.getCurrent());
    }

    /**
     * Updates location fields only when the server's location time is not older than the cached
     * one. Equal times overwrite. A malformed time throws to the caller.
     */
    private void assignNewLoction(LatestCarStatus latestCarStatus, CarInfo carinfo) throws ParseException {
        if (getContext() == null) {
            return;
        }
        if (carinfo == null || TextUtils.isEmpty(carinfo.getLastLocationTime())) {
            return;
        }

        Date serverTime = df.parse(carinfo.getLastLocationTime());
        if (!TextUtils.isEmpty(latestCarStatus.getLastLocTime()) && df.parse(latestCarStatus.getLastLocTime()).after(serverTime)) {
            return;
        }
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
            return;
        }

        latestCarStatus.setUeSn(ueInfo.getUeSn());
        latestCarStatus.setLat(carinfo.getLat());
        latestCarStatus.setLon(carinfo.getLon());
        latestCarStatus.setGpsSatellite(carinfo.getGpsSatellite());
        latestCarStatus.setLocationType(carinfo.getLocationType());
        latestCarStatus.setHorizontalAccuracy(carinfo.getHorizontalAccuracy());
        latestCarStatus.setLastLocTime(carinfo.getLastLocationTime());
        latestCarStatus.setSource(carinfo.getSource());
    }

    /**
     * Sends the phone's local hour, minute and second over Bluetooth. Each value is at most 59, so
     * the byte casts keep it. The result is ignored.
     */
    private void syncTime() {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
            return;
        }
        Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService();
        SyncTime syncTime = new SyncTime();
        Calendar calendar = Calendar.getInstance();
        syncTime.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
        syncTime.setMinute((byte) calendar.get(Calendar.MINUTE));
        syncTime.setSecond((byte) calendar.get(Calendar.SECOND));
        rk4103ApiService.syncTime(ueInfo.getMac2(), syncTime).subscribe(new Subscriber<ConfigResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ConfigResult configResult) {

            }
        });
    }

    /**
     * Runs on the mTimer thread every 2 s and needs a selected unit for its Bluetooth address.
     */
    private void getVehicleStatus() {
        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
            return;
        }
        final Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService();
        Subscription subscription = rk4103ApiService.getVehicleStatus(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(vehicleStatus -> {
                    // Drops readings within 3000 ms of a power command and any reading with
                    // voltage 0.
                    if (System.currentTimeMillis() - operationTime < 3000) {
                        return false;
                    }
                    if (vehicleStatus.getVoltage() == 0) {
                        return false;
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .map(new Func1<VehicleStatus, VehicleStatus>() {
                    @Override
                    public VehicleStatus call(VehicleStatus vehicleStatus) {
                        if (vehicleStatus != null) {
                            // Stores the reading and reads the control parameter. When the fault
                            // indication is 0, it also writes the fixed default fault string. All
                            // of this runs on io.
                            saveOrUpdateCarStatusFromBLE(vehicleStatus);
                            getBcuParamer();
                            if (vehicleStatus.getFaultIndication() == 0) {
                                String defalutFaultStr = "00000000000000000000";
                                com.fennonor.car.content.RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), defalutFaultStr);
                            }
                        }
                        return vehicleStatus;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VehicleStatus>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(VehicleStatus vehicleStatus) {
                        if (vehicleStatus != null) {
                            int faultFlag = vehicleStatus.getFaultIndication();
                            // Fault indication 0 stores flag 0 directly. Otherwise the fault
                            // record is read over Bluetooth and the stored flag comes from
                            // BusinessCommon.afterFilterSignalException.
                            if (faultFlag == 0) {
                                com.fennonor.car.content.RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), faultFlag);
                            } else {
                                rk4103ApiService.getFault(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.io())
                                        .map(new Func1<RK4103Fault, RK4103Fault>() {
                                            @Override
                                            public RK4103Fault call(RK4103Fault rk4103Fault) {
                                                if (rk4103Fault != null && !TextUtils.isEmpty(rk4103Fault.toHexString())) {
                                                    // The hex form is stored without its first two
                                                    // characters, which is the first byte. For example,
                                                    // "00A1B2" becomes "A1B2".
                                                    com.fennonor.car.content.RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), rk4103Fault.toHexString().substring(2, rk4103Fault.toHexString().length()));
                                                }
                                                return rk4103Fault;
                                            }
                                        })
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<RK4103Fault>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onNext(RK4103Fault rk4103Fault) {
                                                if (rk4103Fault != null) {
                                                    int fault = BusinessCommon.afterFilterSignalException(rk4103Fault);
                                                    com.fennonor.car.content.RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), fault);
                                                }
                                            }
                                        });

                            }

                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Reads the control parameter (type 0) over Bluetooth and stores the low two bits of
     * getLockOfControl as bcuControl. For example, 14 & 3 = 2, and showLatestCarStatus shows 2
     * with the power button on.
     */
    private void getBcuParamer() {
        final Rk44xxApiService rk44xxApiService = WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk44xxApiService();
        //获取电池管理单元BCU的控制状态
        RK44xxBCURequest rk44xxBCURequest = new RK44xxBCURequest();
        rk44xxBCURequest.setType(0);
        Subscription subscription = rk44xxApiService.getBCUParameter(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2(), rk44xxBCURequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RK44xxBCUParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final RK44xxBCUParameter rk44xxBCUParameter) {
                        if (rk44xxBCUParameter != null) {
                            // The Realm read and write run in an AsyncTask, off the main thread
                            // where the reply arrives.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                                    if (ueInfo == null) {
                                        return null;
                                    }
                                    LatestCarStatus latestCarStatus = com.fennonor.car.content.RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
                                    int controlStatus = rk44xxBCUParameter.getLockOfControl();
                                    //取第0位和第1位
                                    int status = controlStatus & 3;
                                    latestCarStatus.setBcuControl(status);
                                    com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
                                    return null;
                                }
                            }.execute();
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Stores a Bluetooth reading in an AsyncTask. The save is skipped when mileage, charge,
     * remaining mileage and car status match the cache, connectReport is clear, and at least 5000
     * ms have passed since the last command.
     */
    private void saveOrUpdateCarStatusFromBLE(final VehicleStatus vehicleStatus) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                if (ueInfo == null) {
                    return null;
                }
                LatestCarStatus origCS = com.fennonor.car.content.RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
                LatestCarStatus latestCarStatus;
                if (origCS == null) {
                    latestCarStatus = new LatestCarStatus();
                } else {
                    if (vehicleStatus.getTotalMileage() == origCS.getTotalMiles() &&
                            vehicleStatus.getPercentageOfCharge() == origCS.getRemainCapacity() &&
                            vehicleStatus.getRemainingMileage() == origCS.getSoh() &&
                            vehicleStatus.getCarStatus() == origCS.getLockStatus() &&
                            !connectReport &&
                            System.currentTimeMillis() - operationTime >= 5000) {
                        return null;
                    }
                    // The first forced save after a connect clears the flag, so later unchanged
                    // readings are skipped.
                    connectReport = false;
                    latestCarStatus = origCS;
                }
                String now = df.format(new Date());
                latestCarStatus.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                // Raw voltage is in hundredths, so 4820 is stored as 48.2.
                latestCarStatus.setVoltage(vehicleStatus.getVoltage() / 100F);
                // Total mileage is taken only when getHorn() is 0. The upload in
                // reportCurrentCarStatus applies the same gate to travel miles.
                if (vehicleStatus.getHorn() == 0) {
                    latestCarStatus.setTotalMiles(vehicleStatus.getTotalMileage());
                }
                latestCarStatus.setRemainCapacity(vehicleStatus.getPercentageOfCharge());
                // Remaining mileage is stored in the soh field. The skip check above compares
                // against the same field.
                latestCarStatus.setSoh(vehicleStatus.getRemainingMileage());
                int originStatus = vehicleStatus.getCarStatus();
                // Car status 4 is stored as 3. Every other value is stored as is.
                int status = originStatus == 4 ? 3 : originStatus;
                latestCarStatus.setLockStatus(status);
                latestCarStatus.setUpdateTime(now);
                // Source "1" marks the row as a Bluetooth report, which the update-time text uses
                // to add "(蓝牙)".
                latestCarStatus.setSource("1");
                latestCarStatus.setCurrent(vehicleStatus.getElectricCurrent());
                com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
                // Each stored reading is also uploaded to the server.
                reportCurrentCarStatus(vehicleStatus);
                return null;
            }
        }.execute();
    }

    /**
     * Writes the commanded lock status (2 after power-on, 1 after power-off) with the current
     * time, creating the row if needed. It also resets operationTime so polls hold off for the
     * next 3 s.
     */
    private void saveOrUpdateLockStatusByOperation(int lockStatus) {
        operationTime = System.currentTimeMillis();
        LatestCarStatus latestCarStatus = com.fennonor.car.content.RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
        if (latestCarStatus == null) {
            latestCarStatus = new LatestCarStatus();
            latestCarStatus.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
        }
        latestCarStatus.setLockStatus(lockStatus);
        latestCarStatus.setUpdateTime(df.format(new Date()));
        com.fennonor.car.content.RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
    }

    /**
     * Shows the renewal banner only when expiry is within 30 days and the application-wide flag
     * allows it. Hides it when renewal is not needed or no data unit exists. A non-zero state
     * changes nothing.
     */
    private void checkIfNeedSimRecharge() {
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (currentUeInfo == null) {
            return;
        }
        String ueSn = currentUeInfo.getUeSn();
        Subscription subscription = RKServices.getUeService()
                .getDataUnitInfo(getActivity(), ueSn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataUnitInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState() == 0) {
                            DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
                            if (dataUnitInfo != null) {
                                String expiredTime = dataUnitInfo.getExpireDate();
                                if (ifNeedSimRecharge(expiredTime)) {
                                    if (WisdomFennonorApplication.isFromBackgroundForSimRecharge) {
                                        simLabel.setText("服务即将到期，请立即续费");
                                        noteSimRechargeLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    noteSimRechargeLayout.setVisibility(View.GONE);
                                }
                            } else {
                                noteSimRechargeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Parses the date with a local "yyyy-MM-dd" format, so the expiry is midnight at the start of
     * that day. Empty, past or unparseable dates give false.
     */
    public boolean ifNeedSimRecharge(String expiredTime) {
        boolean needRecharge = false;
        try {
            if (TextUtils.isEmpty(expiredTime)) {
                return needRecharge;
            }
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date expiredDate = df.parse(expiredTime);
            Date currentDate = new Date();
            long dif = expiredDate.getTime() - currentDate.getTime();
            if (dif <= 0) {
                return needRecharge;
            }
            // Whole days are truncated. An expiry 30 days 23 hours ahead gives 30, which is true,
            // and 31 days 1 hour ahead gives 31, which is false. 86,400,000 ms fits in an int.
            long days = dif / (1000 * 60 * 60 * 24);
            if (days <= 30) {
                needRecharge = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return needRecharge;
    }

    /**
     * Runs on the AsyncTask thread of saveOrUpdateCarStatusFromBLE. The chain reads the data unit
     * from the server, then the fault record over Bluetooth, then uploads one combined record. A
     * null response completes with no upload.
     */
    private void reportCurrentCarStatus(VehicleStatus vehicleStatus) {
        final String ueSn = WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn();
        final CarStatusUploadData carStatusUploadData = new CarStatusUploadData();
        Subscription subscription = RKServices.getUeService()
                .getDataUnitInfo(getActivity(), ueSn)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<DataUnitInfoResp, Observable<RK4103Fault>>() {
                    @Override
                    public Observable<RK4103Fault> call(DataUnitInfoResp dataUnitInfoResp) {
                        if (dataUnitInfoResp != null) {
                            DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
                            //是否上报gps
                            boolean isUploadGps = false;
                            // The phone's position is sent when no data unit is known, when its
                            // online status is empty, or when it is "1".
                            if (dataUnitInfo == null || TextUtils.isEmpty(dataUnitInfo.getOnlineStatus()) || "1".equals(dataUnitInfo.getOnlineStatus())) {
                                isUploadGps = true;
                            }
                            if (isUploadGps && getActivity() != null) {
                                // The cast assumes the host activity is MainActivity. The position
                                // is in WGS coordinates.
                                Gps gps = ((MainActivity) getActivity()).getUserGps();//使用WGS坐标
                                if (gps != null) {
                                    double longitude = gps.getWgLon();
                                    double latitude = gps.getWgLat();
                                    // Requiring both coordinates above 1 rejects an unset 0,0 fix.
                                    // The accuracy radius is sent as a whole-number string.
                                    if (longitude > 1 && latitude > 1) {
                                        int radius = (int) gps.getRadius();
                                        carStatusUploadData.setLonLagModel(0);
                                        carStatusUploadData.setLon(longitude);
                                        carStatusUploadData.setLat(latitude);
                                        carStatusUploadData.setHorizontalAccuracy(String.valueOf(radius));
                                    }
                                }
                            }
                            carStatusUploadData.setCcSn(ueSn);
                            if (dataUnitInfo != null) {
                                carStatusUploadData.setImei(dataUnitInfo.getIMEI());
                            }
                            carStatusUploadData.setUploadReason(2);
                            return WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService().getFault(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2());
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<RK4103Fault, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(RK4103Fault rk4103Fault) {
                        // Fields are cut from fixed character ranges of the reading's hex form,
                        // and each cut is guarded by a length check. Characters 0–4 give voltage,
                        // 12–16 give Ve, 16–24 give travel miles, 28–30 give capacity and 30–32
                        // give soh. Current is encoded from the int value, not from the hex.
                        String hexVehicleStr = vehicleStatus.toHexString();
                        String hexFaultStr = rk4103Fault.toHexString();
                        if (!TextUtils.isEmpty(hexVehicleStr)) {
                            if (hexVehicleStr.length() >= 4) {
                                carStatusUploadData.setVoltage(hexVehicleStr.substring(0, 4));
                            }
                            if (hexVehicleStr.length() >= 8) {
                                carStatusUploadData.setCurrent(HexString.bytesToHex(com.garvatec.convert.util.ByteConvert.intToBytes(vehicleStatus.getElectricCurrent())));
                            }
                            if (hexVehicleStr.length() >= 16) {
                                carStatusUploadData.setVe(hexVehicleStr.substring(12, 16));
                            }
                            if (hexVehicleStr.length() >= 24 && vehicleStatus.getHorn() == 0) {
                                carStatusUploadData.setTravelMiles(hexVehicleStr.substring(16, 24));
                            }
                            if (hexVehicleStr.length() >= 30) {
                                carStatusUploadData.setRemainCapacity(hexVehicleStr.substring(28, 30));
                            }
                            if (hexVehicleStr.length() >= 32) {
                                carStatusUploadData.setSoh(hexVehicleStr.substring(30, 32));
                            }
                            // Car status as a two-digit decimal, for example 3 becomes "03".
                            carStatusUploadData.setCarStatus(String.format("%02d", vehicleStatus.getCarStatus()));
                        }

                        // The fault hex is sent without its first byte, and only when it has at
                        // least 22 characters.
                        if (!TextUtils.isEmpty(hexFaultStr) && hexFaultStr.length() >= 22) {
                            carStatusUploadData.setCarFault(hexFaultStr.substring(2, hexFaultStr.length()));
                        }
                        carStatusUploadData.setUploadTime(df.format(new Date()));
                        Gson gson = new Gson();
                        return RKServices.getUploadService().dataUpload(getActivity(), gson.toJson(carStatusUploadData));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResp baseResp) {
                    }
                });
        addSub(subscription);
    }


    private void showDefaultStatus() {
        // Sets the GPS, GSM and fault icons to their default images, used when no status row
        // exists.
        gpsStatusImage.setImageResource(R.drawable.status_gps);
        gsmStatusImage.setImageResource(R.drawable.status_gsm);
        faultImage.setImageResource(R.drawable.status_fault);
    }


    /**
     * True only when the report time parses and falls on today according to Common.isCurrentDay.
     * Empty or unparseable times give false.
     */
    private boolean isCurrentDayStatus(CurrentCarStatus carStatus) {
        if (carStatus == null || TextUtils.isEmpty(carStatus.getLastReportTime())) {
            return false;
        }
        try {
            Date reportDate = df.parse(carStatus.getLastReportTime());
            return Common.isCurrentDay(reportDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With Bluetooth connected, the phone's GPS fix is converted to map coordinates and shown with
     * a pin. Otherwise the map centres on a fixed point with no pin.
     */
    private void resetDefaultLocation() {
        mBaiduMap.clear();
        if (isConnected) {
            if (getActivity() != null) {
                Gps gps = ((MainActivity) getActivity()).getUserGps();
                if (gps != null) {
                    LatLng gpsLocation = new LatLng(gps.getWgLat(), gps.getWgLon());
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(gpsLocation);
                    LatLng convertLatLng = converter.convert();
                    viewLocation(convertLatLng, true);
                }
            }
        } else {
            LatLng point = new LatLng(39.914992, 116.403928);
            viewLocation(point, false);
        }
    }

    /**
     * Redraws every status view from one cached row. A null row shows placeholders and the default
     * map. Otherwise the icons, counters, labels, map and power button are all set from the row.
     */
    private void showLatestCarStatus(LatestCarStatus latestCarStatus) {
        if (latestCarStatus == null) {
            isNoCarStatusData = true;
            voltage.setText("");
            totalMilesText.setText(getString(R.string.not_applicable));
            currentDayPowerText.setText(getString(R.string.not_applicable));
            lockImage.setImageResource(R.drawable.status_unknown);
            showDefaultStatus();
            resetDefaultLocation();
            return;
        } else {
            isNoCarStatusData = false;
        }
        // onlineStatus 0 means online. Any other value means offline.
        if (latestCarStatus.getOnlineStatus() == 0) {
            isOnLine = true;
        } else {
            isOnLine = false;
        }
        // bcuControl 0 selects the removed-battery icon and other values the empty-battery icon.
        // The filled variant is used when Bluetooth is connected or the unit is online.
        int controlStatus = latestCarStatus.getBcuControl();
        if (controlStatus == 0) {
            if (!isConnected && !isOnLine) {
                lockImage.setImageResource(R.drawable.ic_remove_battery);
            } else {
                lockImage.setImageResource(R.drawable.ic_remove_battery_filled);
            }
        } else {
            if (!isConnected && !isOnLine) {
                lockImage.setImageResource(R.drawable.ic_empty_battery);
            } else {
                lockImage.setImageResource(R.drawable.ic_empty_battery_filled);
            }
        }

        if (!isOnLine) {
            gsmStatusImage.setImageResource(R.drawable.status_gsm);//无网络
            gpsStatusImage.setImageResource(R.drawable.status_gps);//无gps
        } else {
            gsmStatusImage.setImageResource(R.drawable.status_gsm_selected);

            // The GPS icon is lit only when online, when lockStatus is not 0, and when at least 3
            // satellites are reported.
            if (latestCarStatus.getLockStatus() == 0) {
                gpsStatusImage.setImageResource(R.drawable.status_gps);//无gps
            } else {
                if (latestCarStatus.getGpsSatellite() >= 3) {
                    gpsStatusImage.setImageResource(R.drawable.status_gps_selected);
                } else {
                    gpsStatusImage.setImageResource(R.drawable.status_gps);//无gps
                }
            }
        }

        // Fault 0 shows the plain icon. A non-zero fault shows the disabled error icon while the
        // unit is unreachable and the selected icon otherwise.
        if (latestCarStatus.getFault() == 0) {
            faultImage.setImageResource(R.drawable.status_fault);
        } else {
            if (!isConnected && !isOnLine) {
                faultImage.setImageResource(R.drawable.ic_status_error_disable);
            } else {
                faultImage.setImageResource(R.drawable.status_fault_selected);
            }
        }

        int toValue = latestCarStatus.getRemainCapacity();
        ValueAnimator milesValAnim = null;

        // Stops the previous animation so it cannot overwrite the values set here.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // "-" shows the not-applicable text. Otherwise the range animates as whole numbers from
        // the shown value to the new one. For example, shown "12" and stored "35.8" animate from
        // 12 to 35.
        if (latestCarStatus.getRemainderRange() != null) {
            if (latestCarStatus.getRemainderRange().equals("-")) {
                totalMilesText.setText(R.string.not_applicable);
            } else {
                milesValAnim = ValueAnimator.ofInt(!TextUtils.isEmpty(totalMilesText.getText()) && !totalMilesText.getText().toString().equals(getString(R.string.not_applicable)) ? (int) Float.parseFloat(totalMilesText.getText().toString()) : 0,
                        (!TextUtils.isEmpty(latestCarStatus.getRemainderRange()) && !latestCarStatus.getRemainderRange().equals("-")) ? (int) Float.parseFloat(latestCarStatus.getRemainderRange()) : 0);
                milesValAnim.addUpdateListener((ValueAnimator animation) -> {
                    int value = (int) animation.getAnimatedValue();
                    totalMilesText.setText(String.valueOf(value));
                });
            }
        }
        // Consumption is divided by 1000 and rounded to three decimals with US symbols, so the
        // result always uses '.', which Float.parseFloat accepts. For example, "2500" gives 2.5. A
        // zero result shows not-applicable.
        if (latestCarStatus.getElectricityConsumption() != null) {
            float currentDayPowerValue = 0;
            if (!TextUtils.isEmpty(latestCarStatus.getElectricityConsumption())) {
                float electricityConsumption = Float.parseFloat(latestCarStatus.getElectricityConsumption());
                DecimalFormat df = new DecimalFormat("##0.000", DecimalFormatSymbols.getInstance(Locale.US));
                currentDayPowerValue = Float.parseFloat(df.format(electricityConsumption / 1000.0));
            }
            if (currentDayPowerValue == 0) {
                currentDayPowerText.setText(R.string.not_applicable);
            } else {
                setOneDayPowerValue(currentDayPowerValue);
            }
        }

        // Current 0 means idle, negative means charging and positive means discharging.
        if (latestCarStatus.getCurrent() == 0) {
            batteryStatusLab.setText("空闲");
            statusImageV.setImageResource(R.drawable.fangdian);
        } else if (latestCarStatus.getCurrent() < 0) {
            batteryStatusLab.setText("充电中");
            statusImageV.setImageResource(R.drawable.chongdian);
        } else {
            batteryStatusLab.setText("放电中");
            statusImageV.setImageResource(R.drawable.fangdian);
        }

        // Status 0x55 shows a fixed warning in the note banner. Any other value hides the banner,
        // which also hides a renewal notice that checkIfNeedSimRecharge may have shown.
        if (latestCarStatus.getBcuStatus() == 0x55) {
            simLabel.setText("电池输出已关闭，请插上充电器充电后才能使用！");
            noteSimRechargeLayout.setVisibility(View.VISIBLE);
        } else {
            simLabel.setText(" ");
            noteSimRechargeLayout.setVisibility(View.GONE);
        }

        //根据状态进行读数的颜色设置
        if (toValue <= 16) {
            // Capacity 16 or below is red, 17 to 50 is orange, and above 50 the text is green with
            // the arc and label in dark blue.
            voltage.setTextColor(getResources().getColor(R.color.red));
            mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
            mArcProgress.setTextColor(getResources().getColor(R.color.red));
            batteryStatusLab.setTextColor(getResources().getColor(R.color.red));
        } else if (toValue > 16 && toValue <= 50) {
            voltage.setTextColor(getResources().getColor(R.color.orange));
            mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.orange));
            mArcProgress.setTextColor(getResources().getColor(R.color.orange));
            batteryStatusLab.setTextColor(getResources().getColor(R.color.orange));
        } else {
            voltage.setTextColor(getResources().getColor(R.color.green));
            mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.dark_blue));
            mArcProgress.setTextColor(getResources().getColor(R.color.dark_blue));
            batteryStatusLab.setTextColor(getResources().getColor(R.color.dark_blue));
        }

        //动画效果
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mArcProgress.getProgress(), toValue);
        // Animates from the arc's current progress to the new capacity, writing each step to both
        // the number and the arc.
        valueAnimator.addUpdateListener((ValueAnimator animation) -> {
            int value = (int) animation.getAnimatedValue();
            voltage.setText(String.valueOf(value));
            mArcProgress.setProgress(value);
        });

        // When the range animates too, both animations start together in one set, so a single
        // cancel stops both.
        animatorSet = new AnimatorSet();
        if (milesValAnim == null) {
            animatorSet.play(valueAnimator);
        } else {
            animatorSet.play(milesValAnim)
                    .with(valueAnimator);
        }

        animatorSet.start();

        //无网络状态下的控制 以及连接模式的显示
        if (!isOnLine) {
            //不在线时显示离线模式
            if (isConnected) {
                //连上蓝牙
                connectModel.setText("蓝牙操控模式");
                // While offline, the action button is enabled only with Bluetooth. While online it
                // is always enabled, and the label shows Bluetooth or network mode.
                moreOperateBtn.setBackgroundResource(R.drawable.fab_btn_selector);
            } else {
                connectModel.setText("车辆已离线");
                moreOperateBtn.setBackgroundResource(R.drawable.fab_btn_disable_selector);
            }
        } else {
            if (isConnected) {
                connectModel.setText("蓝牙操控模式");
            } else {
                connectModel.setText("网络操控模式");
            }
            moreOperateBtn.setBackgroundResource(R.drawable.fab_btn_selector);
        }
        // The update time is shown only for rows marked not rented and only while the loading text
        // is not up. For rented units the rental countdown owns this text.
        if (!TextUtils.isEmpty(latestCarStatus.getRentalFlag()) && "0".equals(latestCarStatus.getRentalFlag()) && latestCarStatus.getUpdateTime() != null) {
            if (!showLoading) {
                try {
                    //来源为"1"时表示由蓝牙上报，时间后加注(蓝牙)
                    String flag = latestCarStatus.getSource();
                    if (!TextUtils.isEmpty(flag) && "1".equals(flag.trim())) {
                        Date updateDate = df.parse(latestCarStatus.getUpdateTime());
                        rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate) + "(蓝牙)");
                    } else {
                        Date updateDate = df.parse(latestCarStatus.getUpdateTime());
                        rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(updateDate));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
        //设置固定点显示
        if (latestCarStatus.getLat() > 0 && latestCarStatus.getLon() > 0) {
            // Positive latitude and longitude count as a fix. They are converted from GPS to map
            // coordinates before drawing. Otherwise the default location is used.
            LatLng gpsLocation = new LatLng(latestCarStatus.getLat(), latestCarStatus.getLon());
            CoordinateConverter converter = new CoordinateConverter().coord(gpsLocation);
            converter.from(CoordinateConverter.CoordType.GPS);
            LatLng convertLatLng = converter.convert();
            if (convertLatLng != null) {
                viewLocation(convertLatLng, true);
            }
        } else {
            resetDefaultLocation();
        }
        // Control status 2 or 3 shows the power button on. Any other value shows it off.
        if (controlStatus == 2 || controlStatus == 3) {
            powerBtn.statusOn();
        } else {
            powerBtn.statusOff();
        }
    }

    /**
     * Animates from the shown number, or 0 when it shows not-applicable or nothing, up to the new
     * value, cancelling any earlier run.
     */
    private void setOneDayPowerValue(final float oneDayPower) {
        if (oneDayMilesAnim != null) {
            oneDayMilesAnim.cancel();
            oneDayMilesAnim = null;
        }
        String text = currentDayPowerText.getText().toString();
        oneDayMilesAnim = ValueAnimator.ofFloat(!TextUtils.isEmpty(text) && !text.equals(getString(R.string.not_applicable)) ? Float.parseFloat(text) : 0, oneDayPower);
        oneDayMilesAnim.addUpdateListener((ValueAnimator animation) -> {
            String value = String.valueOf((float) animation.getAnimatedValue());
            currentDayPowerText.setText(value);
        });
        oneDayMilesAnim.start();
    }

    private void queryVehicleStatusCycle() {
        // Cancels the old timer first. A cancelled Timer cannot take new tasks, so a fresh one is
        // created.
        stopQueryVehicleStatus();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips the read once detached, because getVehicleStatus needs a context.
                if (getActivity() == null) {
                    return;
                }
                getVehicleStatus();
            }
        }, 0, BLE_REFRESH_INTERVAL);
    }

    private void stopQueryVehicleStatus() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void queryVehicleStatusCycleFromServer() {
        // Same replacement rule as the Bluetooth loop.
        stopQueryVehicleStatusFromServer();
        sTimer = new Timer();
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getVehicleStatusFromServer();
            }
        }, 0, SEVER_REFRESH_INTERVAL);
    }

    private void stopQueryVehicleStatusFromServer() {
        if (sTimer != null) {
            sTimer.cancel();
        }
    }

    /**
     * 按车辆获取当日骑行统计
     */
    private void getRideDayStatisticByUeSn() {
        // Fetches today's riding statistics for the current unit and animates the day's total
        // power, rounded by Common.formatOnePoint.
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        RKServices.getUeService()
                .rideDayStatisticByUeSn(getActivity(), currentUeInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RideDayStatistic>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RideDayStatistic rideDayStatistic) {
                        if (rideDayStatistic != null) {
                            String dayTotalPower = rideDayStatistic.getDayTotalPower();
                            if (dayTotalPower != null) {
                                setOneDayPowerValue(Common.formatOnePoint(Double.parseDouble(dayTotalPower)));
                            }
                        }
                    }
                });
    }


    /**
     * Finds the title in the background. The nickname wins, then the serial, then a default
     * string. When no unit is selected, the saved selected serial is used.
     */
    private void initUeImageAndName() {
        new AsyncTask<Void, Void, UeCacheInfo>() {
            @Override
            protected UeCacheInfo doInBackground(Void... voids) {
                if (getActivity() == null) {
                    return null;
                }
                UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
                String ueSn = null;
                if (currentUeInfo != null) {
                    ueSn = currentUeInfo.getUeSn();
                } else {
                    ueSn = UePreferenceUtils.getSelectedUeSn(getActivity());
                }
                UeCacheInfo ueCacheInfo = null;
                if (!TextUtils.isEmpty(ueSn)) {
                    ueCacheInfo = com.fennonor.car.content.RealmManager.queryUeCacheInfo(ueSn);
                    if (ueCacheInfo == null) {
                        ueCacheInfo = new UeCacheInfo();
                        ueCacheInfo.setUeSn(ueSn);
                    }
                }
                return ueCacheInfo;
            }

            @Override
            protected void onPostExecute(UeCacheInfo ueCacheInfo) {
                super.onPostExecute(ueCacheInfo);
                if (ueCacheInfo != null && !TextUtils.isEmpty(ueCacheInfo.getNickName())) {
                    setToolbarTitle(ueCacheInfo.getNickName());
                } else if (ueCacheInfo != null && !TextUtils.isEmpty(ueCacheInfo.getUeSn())) {
                    setToolbarTitle(ueCacheInfo.getUeSn());
                } else {
                    setToolbarTitle(getString(R.string.jz));
                }
            }
        }.execute();
    }

    /**
     * Shows a non-cancelable indeterminate dialog and a countdown emitting 20, 19, …, 1 once a
     * second. At 1, about 19 s after start, it closes the dialog. An earlier dialog and countdown
     * are closed first.
     */
    protected void showRestartUeProgressDialog(Context context, String message) {
        cancelRestartUeProgressDialog();
        restartUeProgressDialog = new MaterialDialog.Builder(context).content(message).cancelable(false).progress(true, 0).show();
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((Long aLong) -> 20 - aLong.intValue())
                .take(20)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer == 1) {
                            cancelRestartUeProgressDialog();
                        }
                    }
                });
    }

    /**
     * Safe to call repeatedly. Each part is released only if still present.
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
     * A restart needs three presses, each within 500 ms of the previous one. For example, presses
     * at 0, 300 and 700 ms trigger it, while a 600 ms gap restarts the count from that press. On
     * the third press, isConfirmRestart chooses between a confirm dialog and a long-press hint.
     */
    private void clickStyle(boolean isConfirmRestart) {
        if (time == 0) {
            time = System.currentTimeMillis();
            clickCounts = 0;
            ToastUtil.showInfoToast(getActivity(), "再按2次就可以重启中控了", ToastUtil.Position.TOP);
        } else {
            if (System.currentTimeMillis() - time < 500) {
                clickCounts++;
                if (clickCounts == 1) {
                    time = System.currentTimeMillis();
                    ToastUtil.showInfoToast(getActivity(), "再按1次就可以重启中控了", ToastUtil.Position.TOP);
                } else if (clickCounts == 2) {
                    time = System.currentTimeMillis();
                    clickCounts = 0;
                    SuperToast.cancelAllSuperToasts();
                    if (isConfirmRestart) {
                        // While offline and not connected, the restart is refused with a dialog.
                        if (!isConnected && connectModel.getText().toString().equals("车辆已离线")) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage("车辆已离线，无法进行网络重启")
                                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                                        di.dismiss();
                                    }).show();
                            return;
                        }

                        new AlertDialogWrapper.Builder(getActivity())
                                .setTitle(getString(R.string.please_note))
                                .setMessage("是否确认重启中央控制器？")
                                .setPositiveButton(R.string.confirm, (di, which) -> {
                                    di.dismiss();
                                    // A Bluetooth restart shows its own progress dialog before
                                    // sending. The network path shows it inside
                                    // restartUeByServiceApi.
                                    if (isConnected) {
                                        //走蓝牙
                                        showRestartUeProgressDialog(getActivity(), "重启中");
                                        restartUe();
                                    } else {
                                        //走网络
                                        restartUeByServiceApi();
                                    }
                                }).setNegativeButton(R.string.cancel, (di, which) -> {
                                    di.dismiss();
                                })
                                .show();
                    } else {
                        // The hint path applies the same offline refusal before showing the
                        // long-press note.
                        if (!isConnected && connectModel.getText().toString().equals("车辆已离线")) {
                            new AlertDialogWrapper.Builder(getActivity())
                                    .setTitle(getString(R.string.operate_fail))
                                    .setMessage("车辆已离线，无法进行网络重启")
                                    .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                                        di.dismiss();
                                    }).show();
                            return;
                        }
                        new AlertDialogWrapper.Builder(getActivity())
                                .setTitle(getString(R.string.please_note))
                                .setMessage("长按3秒后可重启中央控制器")
                                .setPositiveButton(R.string.confirm, (DialogInterface di, int which) -> {
                                    di.dismiss();
                                }).show();
                    }
                }
            } else {
                time = System.currentTimeMillis();
                clickCounts = 0;
                ToastUtil.showInfoToast(getActivity(), "再按2次就可以重启中控了", ToastUtil.Position.TOP);
            }

        }
    }
}
