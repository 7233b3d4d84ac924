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
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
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
import com.dalbetia.rkserverapi.model.CarInfo;
import com.dalbetia.rkserverapi.model.CarStatusUploadData;
import com.dalbetia.rkserverapi.model.CurrentCarStatus;
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.Order;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UploadUeVersion;
import com.dalbetia.rkserverapi.po.NewAddedUeDb;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.CarInfoResp;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.SyncTime;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.EbikeStatisticsActivity;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.activity.SimChargeActivity;
import com.fennonor.car.activity.UeLocActivity;
import com.fennonor.car.activity.UeStatusActivity;
import com.fennonor.car.content.RealmManager;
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
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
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

public class UeContentFragment extends BaseFragment {
  @BindView(R.id.statisticsLayout) LinearLayout statisticsLayout;
  @BindView(R.id.btStatusLayout) LinearLayout btStatusLayout;
  @BindView(R.id.btStatusImg) ImageView btStatusImg;
  @BindView(R.id.faultImage) ImageView faultImage;
  @BindView(R.id.faultLayout) LinearLayout faultLayout;
  @BindView(R.id.gpsStatusImage) ImageView gpsStatusImage;
  @BindView(R.id.gpsStatusLayout) LinearLayout gpsStatusLayout;
  @BindView(R.id.voltage) TextView voltage;
  @BindView(R.id.lockImage) ImageView lockImage;
  @BindView(R.id.lockLayout) LinearLayout lockLayout;
  @BindView(R.id.gsmStatusImage) ImageView gsmStatusImage;
  @BindView(R.id.gsmStatusLayout) LinearLayout gsmStatusLayout;
  @BindView(R.id.totalMilesText) TextView totalMilesText;
  @BindView(R.id.ueStatusLayout) LinearLayout ueStatusLayout;
  @BindView(R.id.rentLeftTimeText) TextView rentLeftTimeText;
  @BindView(R.id.currentDayMilesText) TextView currentDayMilesText;
  @BindView(R.id.oneDayMilesLabel) TextView oneDayMilesLabel;
  @BindView(R.id.noteSimRechargeLayout) RelativeLayout noteSimRechargeLayout;
  @BindView(R.id.closeSimRecharge) ImageView closeSimRecharge;
  @BindView(R.id.arc_progress) ArcProgress mArcProgress;
  @BindView(R.id.mapLayout) LinearLayout mapLayout;
  @BindView(R.id.dropdown) ImageView dropDown;
  @BindView(R.id.msgBtn) ImageView msgBtn;
  @BindView(R.id.moreBtn) ImageView moreBtn;
  @BindView(R.id.msgBadge) View msgBadge;
  @BindView(R.id.connectModel) TextView connectModel;
  @BindView(R.id.mMapView) TextureMapView mMapView;
  @BindView(R.id.moreOperateBtn) Button moreOperateBtn;
  @BindView(R.id.showUeListLayout) LinearLayout showUeListLayout;
  @BindView(R.id.toolbar) Toolbar toolbar;

  /**
   * Non-cancelable spinner shown while the controller restarts; it is closed by a failure
   * callback, by cancelRestartUeProgressDialog, or by the countdown that
   * showRestartUeProgressDialog starts next to it.
   */
  private MaterialDialog restartUeProgressDialog;

  /**
   * Buttons inside the bottom sheet; they are looked up in initBottomSheet because the sheet's
   * view is inflated on its own, outside the ButterKnife-bound layout. Command results and
   * showLatestCarStatus both set their on/off state.
   */
  private ScaleImageButton unlockBtn;
  private ScaleImageButton lockBtn;
  private ScaleImageButton powerBtn;
  private ScaleImageButton findBtn;
  private TextView lockBtnTips;
  private ScaleImageButton openBoxBtn;
  private Typeface typeFace;
  /**
   * sTimer drives the 15 s server poll and mTimer drives the 2 s BLE poll; each start method
   * cancels its previous timer first, so at most one of each runs per fragment.
   */
  private Timer sTimer;
  private Timer mTimer;
  /**
   * serverApiRealm is the server library's Realm, open from onCreate to onDestroy; realm is the
   * default Realm holding LatestCarStatus, open from onViewCreated to onDestroyView, which is why
   * view code checks realm.isClosed() before querying.
   */
  private Realm serverApiRealm;
  private Realm realm;
  /**
   * Pending async Realm writes started by checkAndClearTotalMiles; each is cancelled before a
   * replacement starts, and both are cancelled in onStop.
   */
  private RealmAsyncTask transaction;

  /**
   * Static and volatile because they are written on the main thread but read from timer and Rx io
   * threads, and every instance shares them. isConnected follows the BLE connection-state stream;
   * isOnLine is set in showLatestCarStatus, where cached onlineStatus 0 means online.
   */
  public static volatile boolean isConnected;
  public static volatile boolean isOnLine;

  /**
   * Async query over every LatestCarStatus row; its listener redraws whenever any row changes, and
   * showCarStatusFromDB narrows it to the selected vehicle.
   */
  private RealmResults<LatestCarStatus> mCarStatusResults;
  private MarkerOptions mOverlay = null;
  /**
   * Pin icon loaded once in onCreateView and recycled in onDestroyView; viewLocation builds
   * mOverlay from it on each draw.
   */
  private BitmapDescriptor bdloc = null;
  private BaiduMap mBaiduMap;
  public final static int BLE_REFRESH_INTERVAL = 2000;//ms
  public final static int SEVER_REFRESH_INTERVAL = 15000;//ms
  /**
   * One-shot flag set from outside through setDelayLoad; startSyncTask consumes it to stagger the
   * first load.
   */
  private boolean delayLoad;
  /**
   * Set on every BLE connect so that the next BLE reading is written and reported even when
   * nothing changed; saveOrUpdateCarStatusFromBLE clears it.
   */
  private boolean connectReport;
  private BottomSheet bottomSheet;
  /**
   * Time in ms of the last successful lock, unlock or power command. Both pollers drop results
   * that arrive within 3000 ms of it, so a reading taken before the command does not replace the
   * state just set. Zero means no command has been sent yet.
   */
  private long operationTime;
  /**
   * Firmware version last read over BLE by uploadUeVersion.
   */
  private FirmwareVersion ccuVersion;
  private RealmAsyncTask updateTransaction;
  /**
   * Mileage and battery animation of the current render; it is cancelled before a new render
   * starts, so two animations never write the same text views at once.
   */
  private AnimatorSet animatorSet;
  /**
   * True while the loading text is shown because the cached update time is stale. While it is set,
   * showLatestCarStatus leaves rentLeftTimeText alone; a newer server report or a server error
   * clears it.
   */
  private boolean showLoading = false;
  /**
   * True when no cached status exists for the selected vehicle; the status panel then shows a
   * connect hint instead of opening the status screen.
   */
  private boolean isNoCarStatusData = false;
  /**
   * countDownSubscription closes the restart dialog after its countdown; countDownRentTimeSub
   * ticks the rental time left and is replaced whenever a new order arrives.
   */
  private Subscription countDownSubscription;
  private Subscription countDownRentTimeSub = null;
  /**
   * Last order fetched by getOrderDetail; its end time drives the rental countdown.
   */
  private Order currentOrder;
  private View changeEbikeView;

  /**
   * Timestamp format (yyyy-MM-dd HH:mm:ss, 24-hour) shared by the main thread, timer threads, Rx
   * io threads and AsyncTask threads. SimpleDateFormat keeps mutable state while it works, so the
   * two core overloads are synchronized. DateFormat.format(Date) and parse(String) route through
   * these overloads, so the convenience calls used everywhere are covered as well.
   */
  private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
    @Override public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
      return super.format(date, toAppendTo, pos);
    }

    @Override public synchronized Date parse(String source, ParsePosition pos) {
      return super.parse(source, pos);
    }
  };
  /**
   * State for clickStyle's triple-tap detection: time holds when the last counted tap happened (0
   * before the first tap), and clickCounts holds how many taps followed within 500 ms of each
   * other.
   */
  private long time;
  private long clickCounts;
  /**
   * Holder for the change-vehicle view built in getEbikeInfo; onActivityResult writes a scanned
   * serial number into it for request 121.
   */
  private ChangeEbikeViewHolder mChangeEbikeViewHolder;

  /**
   * The EventBus registration pairs with the unregister in onDetach, so events are received for
   * the whole attached period, not just while a view exists.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // 注册事件
    EventBus.getDefault().register(this);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded once per fragment creation and applied in onCreateView to the three numeric text
    // views.
    typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pt_din_condensed_cyrillic.ttf");
    // Closed in onDestroy; checkAndClearTotalMiles runs its async transactions on this instance.
    serverApiRealm = com.dalbetia.rkserverapi.content.RealmManager.getInstance(getActivity());
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ue_content, container, false);
    // Binding must happen before any @BindView field is touched; every listener set below depends
    // on it.
    ButterKnife.bind(this, view);
    initToolbar(toolbar);
    // Toggles the more-menu fragment in the shared ebike_list_container. An open vehicle picker is
    // removed first, with the arrow rotated back to 0°, so the two panels do not stack in that
    // container.
    moreBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        PickEbikeFragment pickEbikeFragment = (PickEbikeFragment) RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
        if (pickEbikeFragment != null) {
          dropDown.animate().rotation(0f).start();
          RkFragmentUtils.removeFragment(pickEbikeFragment);
        }
        MenuMoreFragment menuMoreFragment = (MenuMoreFragment) RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), MenuMoreFragment.class);
        if (menuMoreFragment != null) {
          RkFragmentUtils.removeFragment(menuMoreFragment);
        } else {
          RkFragmentUtils.addFragment(getActivity().getSupportFragmentManager(),
              MenuMoreFragment.getInstance(getActivity().getSupportFragmentManager(), 1), R.id.ebike_list_container);
        }
      }
    });
    // Opens or closes the vehicle picker; the arrow rotation shows its state.
    showUeListLayout.setOnClickListener(v -> showOrHidePickEbikeFragment());
    // The lock, GSM, fault, Bluetooth and GPS indicators each only open an informational dialog
    // built from their own tip layout; none of them changes state.
    lockLayout.setOnClickListener(v -> {
      new MaterialDialog.Builder(getActivity()).title(R.string.please_note)
          .customView(R.layout.tips_ue_lock, false)
          .positiveText(R.string.confirm)
          .show();
    });
    gsmStatusLayout.setOnClickListener(v -> {
      new MaterialDialog.Builder(getActivity()).title(R.string.please_note)
          .customView(R.layout.tips_ue_gsm, false)
          .positiveText(R.string.confirm)
          .show();
    });
    faultLayout.setOnClickListener(v -> {
      new MaterialDialog.Builder(getActivity()).title(R.string.please_note)
          .customView(R.layout.tips_ue_fault, false)
          .positiveText(R.string.confirm)
          .show();
    });
    btStatusLayout.setOnClickListener(v -> {
      new MaterialDialog.Builder(getActivity()).title(R.string.please_note)
          .customView(R.layout.tips_ue_bt, false)
          .positiveText(R.string.confirm)
          .show();
    });
    gpsStatusLayout.setOnClickListener(v -> {
      new MaterialDialog.Builder(getActivity()).title(R.string.please_note)
          .customView(R.layout.tips_ue_gps, false)
          .positiveText(R.string.confirm)
          .show();
    });
    // The SIM recharge banner opens the recharge screen; checkIfNeedSimRecharge decides whether
    // the banner is visible.
    noteSimRechargeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(getActivity(), SimChargeActivity.class);
        startActivity(intent);
      }
    });
    closeSimRecharge.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clearing the application-wide flag keeps checkIfNeedSimRecharge from showing the banner
        // again until that flag is set elsewhere.
        WisdomFennonorApplication.isFromBackgroundForSimRecharge = false;
        noteSimRechargeLayout.setVisibility(View.GONE);
      }
    });
    statisticsLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(getActivity(), EbikeStatisticsActivity.class);
        startActivity(intent);
      }
    });

    totalMilesText.setTypeface(typeFace);
    currentDayMilesText.setTypeface(typeFace);
    voltage.setTypeface(typeFace);
    // With no cached data the status screen would have nothing to show, so the user is told to
    // connect to the vehicle instead.
    ueStatusLayout.setOnClickListener(v -> {
      if (isNoCarStatusData) {
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage(getString(R.string.to_connect_car_note))
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
              dialog.dismiss();
            })
            .show();
      } else {
        Intent intent = new Intent(getActivity(), UeStatusActivity.class);
        startActivity(intent);
      }
    });
    // 地图初始化
    bdloc = BitmapDescriptorFactory.fromResource(R.drawable.map_pins);
    mBaiduMap = mMapView.getMap();
    // The map view is made visible only once the map reports it has loaded.
    mBaiduMap.setOnMapLoadedCallback(() -> {
      mMapView.setVisibility(View.VISIBLE);
    });

    // 不显示比例尺
    mMapView.showScaleControl(false);
    // 不显示缩放控件
    mMapView.showZoomControls(false);
    // Fixed zoom of 18; viewLocation later recentres without changing the zoom.
    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18f);
    mBaiduMap.setMapStatus(msu);
    // 隐藏地图自带的子控件
    View child = mMapView.getChildAt(1);
    if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
      child.setVisibility(View.INVISIBLE);
    }
    mapLayout.setOnClickListener(v -> {
      Intent intent = new Intent(getActivity(), UeLocActivity.class);
      startActivity(intent);
    });
    // Commands need either a BLE link or an online vehicle; with neither, the sheet is not opened
    // and the user is told to come near so Bluetooth connects.
    moreOperateBtn.setOnClickListener(v -> {
      if (!isConnected && !isOnLine) { //离线状态不能进行远程设防操作
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage("请靠近车辆将会自动连接蓝牙")
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
              dialog.dismiss();
            })
            .show();
      } else {
        if (bottomSheet != null) {
          bottomSheet.show();
        }
      }
    });
    // The sheet is built once per view and dismissed in onDestroyView.
    initBottomSheet();

    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Any exception while setting up the connection-state stream is printed and skipped, so
    // initRealm below still runs.
    try {
      //connect state
      addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext())
          .observeConnectionStateChanges()
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<RxBleConnection.RxBleConnectionState>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {

            }

            @Override public void onNext(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
              // On connect, the mode label switches and the update-time line is hidden.
              // connectReport makes the first BLE reading get stored and reported. The GPS service
              // is then checked and enabled if needed, the phone's clock is pushed, and the
              // firmware versions are reported.
              if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
                connectModel.setText("蓝牙操控模式");
                rentLeftTimeText.setVisibility(View.GONE);

                isConnected = true;
                connectReport = true;
                btStatusImg.setImageResource(R.drawable.bluetooth2_filled);
                // 获取、设置 GPS 状态
                getGpsServiceStatus();
                // 主动同步时间
                syncTime();
                // 上传UE版本号
                uploadUeVersion();
              } else {
                // On any other state, the label comes from the cached row: no selected vehicle, no
                // cached row, or onlineStatus 1 gives the offline label, and anything else gives
                // network mode. A cached time from a BLE source ("1") is shown with a Bluetooth
                // tag.
                UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                if (ue != null) {

                  // realm is set by initRealm below. Deliveries come through the main-thread
                  // scheduler, so they run after onViewCreated has returned.
                  LatestCarStatus current =
                      realm.where(LatestCarStatus.class).equalTo("ueSn", ue.getUeSn()).findFirst();
                  if (current != null) {

                    if (current.getOnlineStatus() == 1) {
                      connectModel.setText("车辆已离线");
                    } else {
                      connectModel.setText("网络操控模式");
                    }
                    if (!TextUtils.isEmpty(current.getSource())) {
                      if ("1".equals(current.getSource())) {
                        //蓝牙来源的数据标注(蓝牙)
                        try {
                          Date lastDateTime = df.parse(current.getUpdateTime());
                          rentLeftTimeText.setText(
                              "更新于" + Common.getPublishTimeString(lastDateTime) + "(蓝牙)");
                        } catch (ParseException e) {
                          e.printStackTrace();
                        }
                      }
                    }
                  } else {
                    connectModel.setText("车辆已离线");
                  }
                } else {
                  connectModel.setText("车辆已离线");
                }
                rentLeftTimeText.setVisibility(View.VISIBLE);
                isConnected = false;
                btStatusImg.setImageResource(R.drawable.bluetooth2);
              }
            }
          }));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after the subscription is set up; initRealm opens the Realm that both this callback and
    // the change listener query.
    initRealm();
  }

  private void initRealm() {
    realm = Realm.getDefaultInstance();
    // findAllAsync returns at once and loads in the background; the listener fires when the first
    // load finishes and again on each later change to any row.
    mCarStatusResults = realm.where(LatestCarStatus.class).findAllAsync();
    mCarStatusResults.addChangeListener(new RealmChangeListener<RealmResults<LatestCarStatus>>() {
      @Override public void onChange(RealmResults<LatestCarStatus> element) {
        showCarStatusFromDB();
      }
    });
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The permission and GPS check needs the activity, so it runs once the activity is created.
    checkLocPermissionAndGps();
  }

  @Override public void onStart() {
    super.onStart();
  }

  @Override public void onResume() {
    super.onResume();
    // Map lifecycle calls must mirror the fragment's; onPause and onHiddenChanged pause the map
    // again.
    mMapView.onResume();
    startSyncTask();

    // openSuccess is a static hand-off from the status screen; it is reset before the dialog is
    // shown, so the dialog appears once per success.
    if (UeStatusActivity.openSuccess) {
      UeStatusActivity.openSuccess = false;
      new AlertDialogWrapper.Builder(getActivity())
          .setTitle(getString(R.string.please_note))
          .setMessage(getString(R.string.service_open_success))
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
          })
          .show();
    }
    // Registers the message badge for updates while resumed; onPause removes it.
    BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
    if (badgeBus != null) {
      badgeBus.add(msgBadge);
    }
  }

  /**
   * Below Android M nothing is checked. Without location permission a request is made; with
   * permission but GPS off, the user is offered the location settings screen. The result of that
   * screen is a no-op in onActivityResult.
   */
  private void checkLocPermissionAndGps() {
    if (getActivity() == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!RkPermission.hasPermission(getActivity(), RkPermission.LOCATION_PERMISSION)) {
        new RkPermission.Builder(this).permissions(RkPermission.LOCATION_PERMISSION)
            .noPermissionMsg(getString(R.string.permission_location_refuse_tips))
            .rationaleMsg(getString(R.string.permission_location_rationale_tips))
            .obtain();
      } else {
        if (!AndroidTools.gpsIsOpen(getActivity())) {
          new AlertDialogWrapper.Builder(getActivity())
              .setTitle(getString(R.string.please_note))
              .setMessage(getString(R.string.gps_close_tips))
              .setPositiveButton(R.string.to_set, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
        }
      }
    }
  }

  @Override public void onPause() {
    super.onPause();
    mMapView.onPause();
    BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
    if (badgeBus != null) {
      badgeBus.remove(msgBadge);
    }
  }

  /**
   * Stops both pollers and cancels pending Realm writes; onResume starts polling again, so nothing
   * polls while the fragment is not visible.
   */
  @Override public void onStop() {
    super.onStop();
    stopQueryVehicleStatus();
    stopQueryVehicleStatusFromServer();
    if (transaction != null && !transaction.isCancelled()) {
      transaction.cancel();
    }
    if (updateTransaction != null && !updateTransaction.isCancelled()) {
      updateTransaction.cancel();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // Listeners are removed before the Realm closes, so no change callback runs against a closed
    // instance.
    if (mCarStatusResults != null) {
      mCarStatusResults.removeAllChangeListeners();
    }
    if (realm != null) {
      realm.close();
    }

    if (mBaiduMap != null) {
      mBaiduMap.setMyLocationEnabled(false);
    }
    if (bdloc != null) {
      bdloc.recycle();
    }
    if (bottomSheet != null) {
      bottomSheet.dismiss();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Paired with the Realm opened in onCreate. The map view is destroyed and nulled here, after
    // onDestroyView, once nothing else uses it.
    serverApiRealm.close();
    if (mMapView != null) {
      mMapView.onDestroy();
      mMapView = null;
    }
  }

  @Override public void onDetach() {
    super.onDetach();
    // 解除事件注册
    EventBus.getDefault().unregister(this);
  }

  /**
   * Another screen can ask this one to close the vehicle picker; the arrow is reset to match.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(MessageEvent event) {
    if (event.getMessage().equals("CLOSE_PICKEBIKE_FRAGMENT")) {
      PickEbikeFragment pickEbikeFragment = (PickEbikeFragment) RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
      if (pickEbikeFragment != null) {
        dropDown.animate().rotation(0f).start();
        RkFragmentUtils.removeFragment(pickEbikeFragment);
      }
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CODE_OPEN_GPS: {
        break;
      }
      // Request 91 restarts both polling loops; each start method cancels its running timer first,
      // so no duplicate loops appear.
      case 91: {
        queryVehicleStatusCycleFromServer();
        queryVehicleStatusCycle();
        break;
      }
      // Request 117 refreshes the toolbar title from the cached nickname or serial number.
      case 117:
        initUeImageAndName();
        break;
      // Request 121 is the scan started from the change-vehicle view; the scanned text goes into
      // its serial-number field with the cursor placed at the end.
      case 121:
        if (data != null) {
          String scanCode = data.getStringExtra("RESULT");
          if (!TextUtils.isEmpty(scanCode)) {
            mChangeEbikeViewHolder.ebikeUeSn.setText(scanCode);
            mChangeEbikeViewHolder.ebikeUeSn.setSelection(scanCode.length());
          }
        }
    }
  }

  public void setDelayLoad(boolean delayLoad) {
    this.delayLoad = delayLoad;
  }

  /**
   * The cached row is shown immediately. Without a BLE link, a cached time older than about a
   * minute is replaced by the loading text until the server answers.
   */
  private void initCacheData() {
    //先取缓存数据显示
    showCarStatusFromDB();

    if (!isConnected) {
      showCarStatusTimeLoading();
    }
  }

  /**
   * Both timers are scheduled with delay 0, so each first poll runs at once; the SIM expiry check
   * runs once per call.
   */
  private void requestData() {
    queryVehicleStatusCycle();
    queryVehicleStatusCycleFromServer();
    checkIfNeedSimRecharge();
  }

  /**
   * With delayLoad set, the cache render runs 300 ms later and the network requests 500 ms later.
   * This happens only on the first call after setDelayLoad(true), because the flag is cleared
   * here.
   */
  public void startSyncTask() {

    initUeImageAndName();

    if (delayLoad) {
      delayLoad = false;

      new android.os.Handler().postDelayed(this::initCacheData, 300);
      new android.os.Handler().postDelayed(this::requestData, 500);
    } else {
      initCacheData();

      requestData();
    }
  }

  /**
   * Only the polling timers stop; pending Realm transactions are left to onStop.
   */
  public void stopSyncTask() {
    stopQueryVehicleStatus();
    stopQueryVehicleStatusFromServer();
  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Hiding pauses the map and polling. Showing resumes the map at once and restarts the sync 500
    // ms later.
    if (hidden) {
      mMapView.onPause();
      stopSyncTask();
    } else {
      mMapView.onResume();
      new android.os.Handler().postDelayed(this::startSyncTask, 500);
    }
  }

  /**
   * Mirrors the more-button handler: an open menu is closed first. The picker is then toggled,
   * with the arrow turned to 180° while it is open and back to 0° when it closes.
   */
  private void showOrHidePickEbikeFragment() {
    MenuMoreFragment menuMoreFragment = (MenuMoreFragment) RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), MenuMoreFragment.class);
    if (menuMoreFragment != null) RkFragmentUtils.removeFragment(menuMoreFragment);
    PickEbikeFragment pickEbikeFragment = (PickEbikeFragment) RkFragmentUtils.findFragment(getActivity().getSupportFragmentManager(), PickEbikeFragment.class);
    if (pickEbikeFragment != null) {
      dropDown.animate().rotation(0f).start();
      RkFragmentUtils.removeFragment(pickEbikeFragment);
    } else {
      dropDown.animate().rotation(180f).start();
      RkFragmentUtils.addFragment(getActivity().getSupportFragmentManager(),
          PickEbikeFragment.getInstance(getActivity().getSupportFragmentManager()), R.id.ebike_list_container);
    }
  }

  /**
   * Reads the controller firmware over BLE, then uploads its hardware and software version codes
   * for the selected vehicle. When the BLE read gives null, an empty stream completes and nothing
   * is uploaded.
   */
  private void uploadUeVersion() {
    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ue == null) {
      return;
    }
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
        .getFirmwareVersion(ue.getMac2(), 0)
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        .flatMap(new Func1<FirmwareVersion, Observable<BaseResp>>() {
          @Override public Observable<BaseResp> call(FirmwareVersion firmwareVersion) {
            ccuVersion = firmwareVersion;
            UploadUeVersion uploadUeVersion = null;
            if (ccuVersion != null) {
              uploadUeVersion = new UploadUeVersion();
              uploadUeVersion.setCcuHardwareVersion(ccuVersion.getFirmVersionCode());
              uploadUeVersion.setCcuSoftwareVersion(ccuVersion.getSoftVersionCode());
            }
            if (uploadUeVersion != null) {
              uploadUeVersion.setCcSn(ue.getUeSn());
              // Upload reason 2 and the current time formatted with df go with every version
              // report built here.
              uploadUeVersion.setUploadReason(2);
              uploadUeVersion.setUploadTime(df.format(new Date()));

              return RKServices.getUploadService()
                  .dataUpload(getActivity(), new Gson().toJson(uploadUeVersion));
            }
            return Observable.empty();
          }
        }).observeOn(Schedulers.io()).subscribe(new Subscriber<BaseResp>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(BaseResp baseResp) {
            if (baseResp != null && baseResp.getState() == 0) {
              Log.d("cyyupload", "上报车辆版本成功");
            }
          }
        }));
  }

  /**
   * 在地图上显示车辆位置
   */
  private void viewLocation(LatLng latLng, boolean showMark) {
    // Clearing the map first means at most one marker is drawn. The centre is shifted 0.0004° of
    // latitude north of the point; for example, a pin at latitude 30.0000 gives a centre at
    // 30.0004, so the pin sits a little below the middle of the map.
    mBaiduMap.clear();
    if (showMark) {
      mOverlay = new MarkerOptions().position(latLng).icon(bdloc).perspective(false).zIndex(7);
      mBaiduMap.addOverlay(mOverlay);
    }
    LatLng newLoc = new LatLng(latLng.latitude + 0.0004, latLng.longitude);
    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(newLoc);
    mBaiduMap.setMapStatus(msu);
  }

  /**
   * Asks the server whether the selected vehicle is rented. The flag is stored as "0" or "1" in
   * the cached row, and showLatestCarStatus shows the update time only for "0". For flag 1, the
   * change-vehicle view is prepared and the order is fetched to start the rental countdown.
   */
  private void getEbikeInfo() {
    if (getActivity() == null) {
      return;
    }
    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
    if (ue == null || TextUtils.isEmpty(ue.getUeSn())) {
      return;
    }
    addSub(
        RKServices.getUeService().getEbikeInfo(getActivity(), ue.getUeSn()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<EbikeInfo>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
              }

              @Override public void onNext(EbikeInfo ebikeInfo) {
                cancelProgressDialog();
                if (ebikeInfo != null) {
                  if (ebikeInfo.getRentalFlag() == 0) {
                    //空闲
                    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                    if(ue!=null&&!TextUtils.isEmpty(ue.getUeSn())){
                      LatestCarStatus current = RealmManager.queryLatestCarStatus(
                          WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                      current.setRentalFlag("0");
                      RealmManager.saveOrUpdateCurrentCarStatus(current);
                    }
                  } else if (ebikeInfo.getRentalFlag() == 1) {
                    //有用户在使用

                    changeEbikeView = getActivity().getLayoutInflater().inflate(R.layout.change_ebike_view, null);
                    mChangeEbikeViewHolder = new ChangeEbikeViewHolder(changeEbikeView);
                    // The scanner result comes back in onActivityResult under the same request
                    // code, 121.
                    mChangeEbikeViewHolder.scanUeSn.setOnClickListener(view -> {
                      Intent intent = new Intent(getActivity(), CaptureActivity.class);
                      Bundle bundle = new Bundle();
                      bundle.putBoolean("KEY_SCAN_MODEL", true);
                      intent.putExtras(bundle);
                      startActivityForResult(intent, 121);
                    });
                    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
                    if(ue!=null&&!TextUtils.isEmpty(ue.getUeSn())){
                      LatestCarStatus current = RealmManager.queryLatestCarStatus(
                              WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
                      current.setRentalFlag("1");
                      RealmManager.saveOrUpdateCurrentCarStatus(current);
                    }
                    getOrderDetail();
                  }
                }
              }
            }));
  }

  /**
   * Compares the cached update time of the selected vehicle with now. When
   * Common.getIntervalMinToNowTime returns more than 1, showLoading is set so that later renders
   * keep the loading text. A missing row, an empty time or a closed Realm leaves the text
   * unchanged.
   */
  private void showCarStatusTimeLoading() {
    try {
      UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
      if (currentUeInfo != null
          && !TextUtils.isEmpty(currentUeInfo.getUeSn())
          && !realm.isClosed()) {
        LatestCarStatus temp = realm.where(LatestCarStatus.class)
            .equalTo("ueSn", currentUeInfo.getUeSn())
            .findFirst();
        if (temp != null
            && !TextUtils.isEmpty(temp.getUpdateTime())
            && Common.getIntervalMinToNowTime(df.parse(temp.getUpdateTime())) > 1) {
          showLoading = true;
          rentLeftTimeText.setText("加载中...");
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Cancels any previous attempt, then checks in a background Realm transaction whether the
   * selected vehicle is marked newly added and was created within the last 24 hours. If so, its
   * total mileage is cleared over BLE with retries, and a second transaction then drops the
   * new-added mark so the clear does not repeat.
   */
  private void checkAndClearTotalMiles() {
    if (transaction != null && !transaction.isCancelled()) {
      transaction.cancel();
    }
    transaction = serverApiRealm.executeTransactionAsync(new Realm.Transaction() {
      // The realm parameter here is the transaction's own instance and shadows the field; the
      // query must use it, not the view's Realm.
      @Override public void execute(Realm realm) {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null
            || TextUtils.isEmpty(ueInfo.getUeSn())
            || TextUtils.isEmpty(ueInfo.getMac2())) {
          return;
        }
        NewAddedUeDb newAddedUe =
            realm.where(NewAddedUeDb.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
        if (newAddedUe != null && newAddedUe.isNewAdd()) {
          Date now = new Date();
          Date startTime = newAddedUe.getCreateTime();
          if (startTime != null) {
            // The absolute gap covers creation times on either side of now. For example, created
            // 23 h ago gives 82,800,000 ms, which is at most 86,400,000 (24 h), so the mileage is
            // cleared; 25 h ago is skipped.
            long interval = Math.abs(startTime.getTime() - now.getTime());
            if (interval <= 86400000L) {
              WisdomFennonorApplication.getRkBluetoothClient(getContext())
                  .getRk4103ApiService()
                  .clearToalMiles(ueInfo.getMac2())
                  .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    // The counter belongs to this Func1 and so spans every failure of this call.
                    // Failures 1 to 9 are each retried after 1 s, and the 10th is passed on, for
                    // at most 10 attempts.
                    private int retryCount = 0;

                    @Override public Observable<?> call(Observable<? extends Throwable> observable) {
                      return observable.flatMap(new Func1<Throwable, Observable<?>>() {
                        @Override public Observable<?> call(Throwable throwable) {
                          retryCount++;
                          if (retryCount < 10 && (throwable instanceof Exception)) {//发生异常且重试次数小于10则1秒后重试
                            return Observable.timer(1, TimeUnit.SECONDS);
                          }
                          // 重试次数达到10次或非Exception的异常则不重试，要让它走到onError()
                          return Observable.error(throwable);
                        }
                      });
                    }
                  })
                  .subscribe(new Subscriber<ConfigResult>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {

              }

              @Override public void onNext(ConfigResult configResult) {
                // Only a confirmed clear drops the new-added mark; on failure the mark stays, so a
                // later call within the 24 h window tries again.
                if (updateTransaction != null && !updateTransaction.isCancelled()) {
                  updateTransaction.cancel();
                }
                updateTransaction = serverApiRealm.executeTransactionAsync(new Realm.Transaction() {
                  @Override public void execute(Realm realm) {
                    NewAddedUeDb update = realm
                        .where(NewAddedUeDb.class)
                        .equalTo("ueSn", ueInfo.getUeSn())
                        .findFirst();
                    if (update != null) {
                      if (update.isNewAdd()) {
                        update.setNewAdd(false);
                      }
                    }
                  }
                });
              }
                  });
            }
          }
        }
      }
    });
  }

  /**
   * Manual mileage clear over BLE for the selected vehicle, with a toast for success or failure;
   * without a serial number and BLE address the user is asked to pick a vehicle first.
   */
  private void clearTotalMiles() {
    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ueInfo == null
        ||
        TextUtils.isEmpty(ueInfo.getUeSn())
        ||
        TextUtils.isEmpty(ueInfo.getMac2())) {
      ToastUtil.showInfoToast(getActivity(), "请选取要清空总里程的车辆", ToastUtil.Position.TOP);
      return;
    }

    WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
        .clearToalMiles(ueInfo.getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ConfigResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable throwable) {
            ToastUtil.showInfoToast(getActivity(),
                "清空当前车辆总里程失败",
                ToastUtil.Position.TOP);
          }

          @Override public void onNext(ConfigResult configResult) {
            ToastUtil.showInfoToast(getActivity(),
                "已经成功清空当前车辆总里程",
                ToastUtil.Position.TOP);
          }
        });
  }

  /**
   * Renders from the async results instead of a fresh query. A vehicle without a row gives null,
   * which showLatestCarStatus turns into the empty state.
   */
  private void showCarStatusFromDB() {
    UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (currentUeInfo != null && mCarStatusResults != null && !realm.isClosed()) {
      LatestCarStatus temp = mCarStatusResults.where()
          .equalTo("ueSn", currentUeInfo.getUeSn())
          .findFirst();
      showLatestCarStatus(temp);
    }
  }

  /**
   * Slides the button up from 125 to -25 px with an overshoot while it fades in from 0 to 1; both
   * run together over 350 ms.
   */
  private void showBottomSheetButton(ImageView btn) {
    AnimatorSet animatorSet = new AnimatorSet();
    ValueAnimator animator1 =
        ObjectAnimator.ofFloat(btn, "translationY", 125, -25);
    animator1.setDuration(350);
    animator1.setInterpolator(new OvershootInterpolator());
    ValueAnimator animator2 = ObjectAnimator.ofFloat(btn, "alpha", 0f, 1f);
    animator2.setEvaluator(new FloatEvaluator());
    animator2.setDuration(350);
    animatorSet.play(animator1).with(animator2);
    animatorSet.start();
  }

  /**
   * Builds the command sheet once. In every handler, BLE is used when isConnected is set;
   * otherwise find, open box and power ask for confirmation and then use the server API, while
   * lock and unlock are refused.
   */
  private void initBottomSheet() {
    View view = LayoutInflater
        .from(getActivity())
        .inflate(R.layout.bottom_sheet_view, null);
    bottomSheet = new BottomSheet.Builder(getActivity()).setView(view)
        .setStyle(R.style.BottomSheet)
        .setCancelable(true)
        .create();
    ImageView cancelBtn = view.findViewById(R.id.cancelBtn);
    cancelBtn.setOnClickListener(v -> bottomSheet.cancel());
    lockBtnTips = view.findViewById(R.id.lockBtnTips);

    //find
    findBtn = view.findViewById(R.id.findBtn);
    findBtn.setScaleImageButtonClickListener(on -> {
      if (isConnected) {
        findEbike();
      } else {
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage("正在对当前车辆进行远程寻车操作，是否确认进行该操作？")
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                findEbikeByNetApi();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
      }
    });
    //open box
    openBoxBtn = view.findViewById(R.id.openboxBtn);
    openBoxBtn.setScaleImageButtonClickListener(on -> {
      if (isConnected) {
        openBox();
      } else {
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage("正在对当前车辆进行远程开启电子锁操作，是否确认进行该操作？")
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openBoxByNetApi();
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .show();
      }
    });

    powerBtn = view.findViewById(R.id.powerBtn);
    // on is the button's state at the click: on sends power-off and off sends power-on, over BLE
    // or, after a confirmation, through the network.
    powerBtn.setScaleImageButtonClickListener(on -> {
      if (isConnected) {
        if (on) {
          powerOff();
        } else {
          powerOn();
        }
      } else {
        if (on) {
          new AlertDialogWrapper.Builder(getActivity())
              .setTitle(getString(R.string.please_note))
              .setMessage("正在对当前车辆进行远程下电操作，是否确认进行该操作？")
              .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  powerOffByNetApi();
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
        } else {
          new AlertDialogWrapper.Builder(getActivity())
              .setTitle(getString(R.string.please_note))
              .setMessage("正在对当前车辆进行远程上电操作，是否确认进行该操作？")
              .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  powerOnByNetApi();
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .show();
        }
      }
    });
    lockBtn = view.findViewById(R.id.lockBtn);
    lockBtn.setScaleImageButtonClickListener(on -> {
      if (isConnected) {
        lock();
      } else {
        // No command was sent, so the lock button is put back into its on state and the user is
        // told to connect over Bluetooth first.
        lockBtn.statusOn();
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage("不支持远程设防操作，请确认蓝牙开启后靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行设防操作。")
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
              dialog.dismiss();
            })
            .show();
      }
    });
    unlockBtn = view.findViewById(R.id.unlockBtn);
    unlockBtn.setScaleImageButtonClickListener(on -> {
      if (isConnected) {
        unlock();
      } else {
        // Same as the lock path: the unlock button returns to off because nothing was sent.
        unlockBtn.statusOff();
        new AlertDialogWrapper.Builder(getActivity())
            .setTitle(getString(R.string.please_note))
            .setMessage("不支持远程撤防操作，请确认蓝牙开启后靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行撤防操作。")
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
              dialog.dismiss();
            })
            .show();
      }
    });
  }

  private void replaceEbike(String oldUeSn, String newUeSn, String validCode) {
    // The progress dialog is shown in doOnSubscribe. The later subscribeOn(main thread) makes that
    // side effect run on the UI thread, while the request itself is subscribed on io by the first
    // subscribeOn.
    addSub(RKServices.getUeService().replaceEbike(getActivity(), oldUeSn, newUeSn, validCode)
        .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
          @Override public void call() {
            showProgressDialog(getActivity(), "换车中");
          }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            cancelProgressDialog();
          }

          @Override public void onNext(Response<ResponseBody> value) {
            cancelProgressDialog();
            // A non-200 reply shows the server's error message when ErrorResp can read one, and a
            // generic network toast otherwise.
            if (value == null || value.code() != 200) {
              ErrorResp errorResp = value == null ? null : new ErrorResp(value);
              if (value != null && errorResp != null && errorResp.getError() != null) {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage(errorResp.getError().getMsg())
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    })
                    .show();
              } else {
                ToastUtil.showInfoToast(getActivity(),
                    getString(R.string.net_exception),
                    ToastUtil.Position.TOP);
              }
            } else {
              // Other screens that hold the current vehicle and vehicle list refresh on this
              // event.
              EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));//换车成功，刷新当前车辆和ebike列表
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.please_note))
                  .setMessage("换车成功")
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            }
          }
        }));
  }

  /**
   * Same flow as replaceEbike, for returning the vehicle with its serial number and verification
   * code.
   */
  private void endEbike(String ueSn, String validCode) {
    addSub(RKServices.getUeService().endEbike(getActivity(), ueSn, validCode)
        .subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
          @Override public void call() {
            showProgressDialog(getActivity(), "还车中");
          }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            cancelProgressDialog();
          }

          @Override public void onNext(Response<ResponseBody> value) {
            cancelProgressDialog();
            if (value == null || value.code() != 200) {
              ErrorResp errorResp = value == null ? null : new ErrorResp(value);
              if (value != null && errorResp != null && errorResp.getError() != null) {
                new AlertDialogWrapper.Builder(getActivity())
                    .setTitle(getString(R.string.please_note))
                    .setMessage(errorResp.getError().getMsg())
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                    })
                    .show();
              } else {
                ToastUtil.showInfoToast(getActivity(),
                    getString(R.string.net_exception),
                    ToastUtil.Position.TOP);
              }
            } else {
              EventBus.getDefault().post(new MessageEvent("REFRESH_CURRENT_UE"));//还车成功，刷新当前车辆和ebike列表
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.please_note))
                  .setMessage("还车成功")
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            }
          }
        }));
  }

  /**
   * Restarts the controller over BLE. A success needs no handling, because the restart dialog
   * opened beforehand is closed by its own countdown.
   */
  private void restartUe() {
    addSub(
        WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk410ApiService().restartECU(
            WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2()).subscribe(new Subscriber<ConfigResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            // The BLE layer signals that the vehicle was not found with an error message equal to
            // this string resource, so the text comparison picks the dedicated dialog.
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else {
              ToastUtil.showInfoToast(getActivity(), "重启中控失败", ToastUtil.Position.TOP);
            }
          }

          @Override public void onNext(ConfigResult configResult) {
          }
        }));
  }

  /**
   * Restarts the controller through the server. A 200 reply leaves the restart dialog up until its
   * 20-tick countdown closes it; only failures close it early with a toast.
   */
  private void restartUeByServiceApi() {
    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (getActivity() == null || ue == null || TextUtils.isEmpty(ue.getUeSn())) {
      return;
    }
    addSub(RKServices.getUeService().restartUe(getActivity(), ue.getUeSn())
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(() -> showRestartUeProgressDialog(getActivity(), "中控重启中"))
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            cancelRestartUeProgressDialog();
            ToastUtil.showInfoToast(getActivity(), "中控重启失败", ToastUtil.Position.TOP);
          }

          @Override public void onNext(Response<ResponseBody> value) {
            if (value != null && value.code() == 200) {

            } else {
              cancelRestartUeProgressDialog();
              ToastUtil.showInfoToast(getActivity(), "中控重启失败", ToastUtil.Position.TOP);
            }
          }
        }));
  }

  /**
   * BLE find. When the error message is UNCONNECT_SCANED_DEVICE the same action is retried through
   * the network; every error path resets the find button afterwards.
   */
  private void findEbike() {
    addSub(
        WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
            .find(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
            .subscribe(new Subscriber<RemoteControlResult>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
                if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                  new AlertDialogWrapper.Builder(getActivity())
                      .setTitle(getString(R.string.operate_fail))
                      .setMessage(getString(R.string.have_not_find_car_tips))
                      .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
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

              @Override public void onNext(RemoteControlResult remoteControlResult) {
                findBtn.statusOn();
                if (!remoteControlResult.isSuccess()) {
                  ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
                }
              }
            }));
  }

  /**
   * The offline test reads the mode label text, so it depends on the exact strings set by
   * showLatestCarStatus and the connection listener. The find button is reset on refusal and when
   * the reply arrives.
   */
  private void findEbikeByNetApi() {
    //车辆离线操作，无法能远程操作
    if (connectModel.getText().toString().equals("车辆已离线")) {
      new AlertDialogWrapper.Builder(getActivity())
          .setTitle(getString(R.string.operate_fail))
          .setMessage("车辆已离线，无法进行网络寻车")
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
          })
          .show();
      findBtn.statusOn();
      return;
    }
    RKServices.getUeService()
        .search(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            findBtn.statusOn();
            ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
          }

          @Override public void onNext(Response<ResponseBody> value) {
            findBtn.statusOn();
            if (value == null || value.code() != 200) {
              ToastUtil.showInfoToast(getActivity(), "寻车失败", ToastUtil.Position.TOP);
            }
          }
        });
  }

  /**
   * BLE open-box command; any reply or error puts the button back to on, and a failed result shows
   * a toast.
   */
  private void openBox() {
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
        .openBox(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else if (UNCONNECT_SCANED_DEVICE.equals(e.getMessage())) {
              restartUeByServiceApi();
            } else {
              ToastUtil.showInfoToast(getActivity(), "开启坐桶失败", ToastUtil.Position.TOP);
            }
            openBoxBtn.statusOn();
          }

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            openBoxBtn.statusOn();
            if (!remoteControlResult.isSuccess()) {
              ToastUtil.showInfoToast(getActivity(), "开启坐桶失败", ToastUtil.Position.TOP);
            }
          }
        }));
  }

  /**
   * Network open-box; only HTTP 200 counts as success, and the body is not read.
   */
  private void openBoxByNetApi() {
    //车辆离线操作，无法能远程操作
    if (connectModel.getText().toString().equals("车辆已离线")) {
      new AlertDialogWrapper.Builder(getActivity())
          .setTitle(getString(R.string.operate_fail))
          .setMessage("车辆已离线，无法进行网络开电子锁")
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
          })
          .show();
      openBoxBtn.statusOn();
      return;
    }
    RKServices.getUeService()
        .openbox(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            openBoxBtn.statusOn();
            ToastUtil.showInfoToast(getActivity(), "开启坐桶失败", ToastUtil.Position.TOP);
          }

          @Override public void onNext(Response<ResponseBody> value) {
            openBoxBtn.statusOn();
            if (value == null || value.code() != 200) {
              ToastUtil.showInfoToast(getActivity(), "开启坐桶失败", ToastUtil.Position.TOP);
            }
          }
        });
  }

  // 通过蓝牙上电
  private void powerOn() {
    // BLE power-on. On success the button turns on and the lock icon shows state 2. operationTime
    // is stamped, and state 2 is written to the cache so the next render agrees. Every failure
    // turns the button back off.
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
        .powerOn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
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

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              powerBtn.statusOn();
              lockImage.setImageResource(R.drawable.status_p_selected);
              operationTime = System.currentTimeMillis();
              saveOrUpdateLockStatusByOperation(2);
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.poweron_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();

              powerBtn.statusOff();
            }
          }
        }));
  }

  /**
   * Network power-on after the offline check; HTTP 200 is treated like BLE success, with the same
   * cache write of state 2.
   */
  private void powerOnByNetApi() {
    //车辆离线操作，无法能远程操作
    if (connectModel.getText().toString().equals("车辆已离线")) {
      new AlertDialogWrapper.Builder(getActivity())
          .setTitle(getString(R.string.operate_fail))
          .setMessage("车辆已离线，无法进行网络上电")
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
          })
          .show();
      powerBtn.statusOff();
      return;
    }
    RKServices.getUeService()
        .poweron(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            powerBtn.statusOff();
            ToastUtil.showInfoToast(getActivity(), "上电失败", ToastUtil.Position.TOP);
          }

          @Override public void onNext(Response<ResponseBody> value) {
            if (value == null || value.code() != 200) {
              powerBtn.statusOff();
              ToastUtil.showInfoToast(getActivity(), "上电失败", ToastUtil.Position.TOP);
            } else {
              powerBtn.statusOn();
              lockImage.setImageResource(R.drawable.status_p_selected);

              operationTime = System.currentTimeMillis();

              saveOrUpdateLockStatusByOperation(2);
            }
          }
        });
  }

  /**
   * BLE power-off, the mirror of powerOn: success writes lock state 1, and failure turns the
   * button back on.
   */
  private void powerOff() {
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext()).getRk4103ApiService()
        .powerOff(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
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

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              powerBtn.statusOff();

              operationTime = System.currentTimeMillis();

              saveOrUpdateLockStatusByOperation(1);
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.poweroff_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              powerBtn.statusOn();
            }
          }
        }));
  }

  /**
   * Network power-off; HTTP 200 writes lock state 1, and anything else turns the button back on
   * with a toast.
   */
  private void powerOffByNetApi() {
    //车辆离线操作，无法能远程操作
    if (connectModel.getText().toString().equals("车辆已离线")) {
      new AlertDialogWrapper.Builder(getActivity())
          .setTitle(getString(R.string.operate_fail))
          .setMessage("车辆已离线，无法进行网络下电")
          .setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
          })
          .show();
      powerBtn.statusOn();
      return;
    }
    addSub(RKServices.getUeService()
        .poweroff(getActivity(), WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getUeSn())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<ResponseBody>>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            powerBtn.statusOn();
            ToastUtil.showInfoToast(getActivity(), "断电失败", ToastUtil.Position.TOP);
          }

          @Override public void onNext(Response<ResponseBody> value) {
            if (value == null || value.code() != 200) {
              powerBtn.statusOn();
              ToastUtil.showInfoToast(getActivity(), "断电失败", ToastUtil.Position.TOP);
            } else {
              powerBtn.statusOff();

              operationTime = System.currentTimeMillis();

              saveOrUpdateLockStatusByOperation(1);
            }
          }
        }));
  }

  /**
   * BLE arm command. A success changes the button and the icon directly and stamps operationTime,
   * so polling results are ignored for the next 3 s.
   */
  private void lock() {
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService()
        .lock(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else {
              ToastUtil.showInfoToast(getActivity(), "设防失败", ToastUtil.Position.TOP);
            }
            lockBtn.statusOn();
          }

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              lockBtn.statusOff();
              lockImage.setImageResource(R.drawable.status_lock_selected);
              operationTime = System.currentTimeMillis();
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.lock_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              lockBtn.statusOn();
            }
          }
        }));
  }

  /**
   * BLE disarm, the mirror of lock: success shows the unlocked icon, and failure returns the
   * button to off.
   */
  private void unlock() {
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService()
        .unlock(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else {
              ToastUtil.showInfoToast(getActivity(), "撤防失败", ToastUtil.Position.TOP);
            }
            unlockBtn.statusOff();
          }

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              unlockBtn.statusOn();
              lockImage.setImageResource(R.drawable.status_unlock_selected);
              operationTime = System.currentTimeMillis();
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.unlock_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              unlockBtn.statusOff();
            }
          }
        }));
  }

  /**
   * Powers off, then locks, in sequence. A failed first step is turned into an error carrying the
   * power_off_fail text, so onError can tell it apart from a not-found error or a lock failure.
   */
  private void powerOffAndLock() {
    final Rk4103ApiService service = WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService();
    addSub(service.powerOff(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMap(new Func1<RemoteControlResult, Observable<RemoteControlResult>>() {
          @Override public Observable<RemoteControlResult> call(RemoteControlResult remoteControlResult) {
            if (remoteControlResult == null || !remoteControlResult.isSuccess()) {
              return Observable.error(new Exception(getString(R.string.power_off_fail)));
            }
            return service.lock(WisdomFennonorApplication.getCurrentUeInfo(getContext())
                .getMac2());
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else if (getString(R.string.power_off_fail).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.poweroff_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else {
              ToastUtil.showInfoToast(getActivity(), "断电设防失败", ToastUtil.Position.TOP);
            }
            powerBtn.statusOn();
          }

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              powerBtn.statusOff();
              operationTime = System.currentTimeMillis();
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.lock_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              powerBtn.statusOn();
            }
          }
        }));
  }

  /**
   * Unlocks, then powers on, in sequence. A failed unlock becomes an error carrying lock_off_fail,
   * and a failed power-on arrives in onNext as an unsuccessful result.
   */
  private void unLockAndPowerOn() {
    final Rk4103ApiService service = WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService();
    addSub(service.unlock(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMap(new Func1<RemoteControlResult, Observable<RemoteControlResult>>() {
          @Override public Observable<RemoteControlResult> call(RemoteControlResult remoteControlResult) {
            if (remoteControlResult == null || !remoteControlResult.isSuccess()) {
              return Observable.error(new Exception(getString(R.string.lock_off_fail)));
            }
            return service.powerOn(WisdomFennonorApplication.getCurrentUeInfo(getContext())
                .getMac2());
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RemoteControlResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {
            if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.have_not_find_car_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else if (getString(R.string.lock_off_fail).equals(e.getMessage())) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.unlock_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
            } else {
              ToastUtil.showInfoToast(getActivity(), "撤防上电失败", ToastUtil.Position.TOP);
            }
            powerBtn.statusOn();
          }

          @Override public void onNext(RemoteControlResult remoteControlResult) {
            if (remoteControlResult.isSuccess()) {
              powerBtn.statusOn();
              operationTime = System.currentTimeMillis();
            } else {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage(getString(R.string.poweron_fail_tips))
                  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  })
                  .show();
              powerBtn.statusOff();
            }
          }
        }));
  }

  /**
   * Reads the GPS service state over BLE right after a connect and turns the service on when it
   * reports 0.
   */
  private void getGpsServiceStatus() {
    WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService()
        .getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<GpsParameter>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(GpsParameter gpsParameter) {
            // The reply can arrive after the fragment has been removed, so nothing is sent unless
            // it is still added.
            if (isAdded()) {
              if (gpsParameter != null
                  &&
                  gpsParameter.getServiceStatus() == 0) {//关闭
                // 开启 GPS
                openOrCloseService(true);
              }
            }
          }
        });
  }

  /**
   * Sends the gateway on/off request over BLE; the result is not acted on.
   */
  private void openOrCloseService(boolean open) {
    addSub(WisdomFennonorApplication.getRkBluetoothClient(getActivity())
        .getRk4103ApiService()
        .setGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2(),
            "YOUR_GATEWAY_SERVICE_KEY", open)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(new Subscriber<ConfigResult>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(ConfigResult configResult) {
            if (configResult != null && !configResult.isSuccess()) {
            }
          }
        }));
  }

  /**
   * A single zero byte is put in front of the raw data before conversion, so 10 input bytes become
   * an 11-byte buffer. Any conversion failure returns null.
   */
  private RK4103Fault parseFault(byte[] datas) {
    try {
      RK4103Fault fault = RkFieldConverter.bytes2entity(new RK4103Fault(),
          ByteConvert.byteMerger(new byte[] { 0 }, datas));
      return fault;
    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Splits seconds into days, hours, minutes and seconds. Once a larger unit is shown, every
   * smaller unit follows even when it is zero: 90061 gives 1 day 1 hour 1 minute 1 second, 3600
   * gives 1 hour 0 minutes 0 seconds, 65 gives 1 minute 5 seconds, and 0 gives an empty string.
   */
  private String formatRentLeftTime(Long leftTime) {
    long day = (leftTime) / (24 * 60 * 60);
    long hour = (leftTime % (24 * 60 * 60)) / (60 * 60);
    long minuts = ((leftTime % (24 * 60 * 60)) % (60 * 60)) / 60;
    long seconds = ((leftTime % (24 * 60 * 60)) % (60 * 60)) % 60;

    String pre = "";
    if (day != 0) {
      pre += (day + "天");
    }
    if (!TextUtils.isEmpty(pre)) {
      pre += (hour + "小时");
    } else {
      if (hour != 0) {
        pre += (hour + "小时");
      }
    }

    if (!TextUtils.isEmpty(pre)) {
      pre += (minuts + "分钟");
    } else {
      if (minuts != 0) {
        pre += (minuts + "分钟");
      }
    }

    if (!TextUtils.isEmpty(pre)) {
      pre += (seconds + "秒");
    } else {
      if (seconds != 0) {
        pre += (seconds + "秒");
      }
    }

    return pre;
  }

  /**
   * Fetches the order named by the current vehicle's orderId. Delivery stays on io;
   * startCountDownRentTime moves its own ticks back to the main thread.
   */
  private void getOrderDetail() {
    if (getActivity() == null) {
      return;
    }
    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
    if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
      return;
    }
    addSub(
        RKServices.getUeService().getOrder(getActivity(), ueInfo.getOrderId()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .subscribe(new Subscriber<Order>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {
              }

              @Override public void onNext(Order order) {
                currentOrder = order;
                if (order != null) {
                  startCountDownRentTime(order.getEndTime());
                }
              }
            }));
  }

  /**
   * Any earlier countdown is stopped first, so only one writes rentLeftTimeText. The interval
   * emits 0, 1, 2, and so on each second, and each tick shows the seconds left minus the tick. For
   * example, an end time 90 s away shows 90, 89, and so on, and from tick 90 on it shows the
   * expiry text. An unparsable end time starts no countdown.
   */
  private void startCountDownRentTime(String endTime) {
    try {
      if (countDownRentTimeSub != null) {
        countDownRentTimeSub.unsubscribe();
        countDownRentTimeSub = null;
      }
      Date now = Calendar.getInstance().getTime();

      long diff = df.parse(endTime).getTime() - now.getTime();

      final long seconds = diff / 1000;
      countDownRentTimeSub = Observable.interval(0, 1, TimeUnit.SECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .flatMap(new Func1<Long, Observable<Long>>() {
        @Override public Observable<Long> call(Long aLong) {
          return Observable.just(seconds - aLong);
        }
      }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
        @Override public void onCompleted() {

        }

        @Override public void onError(Throwable e) {

        }

        @Override public void onNext(Long time) {
          if (time > 0) {
            rentLeftTimeText.setText(formatRentLeftTime(time));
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
   * Polls the server for the selected vehicle every 15 s, stores a valid report in the cache (the
   * Realm listener redraws), and updates the update-time line here.
   */
  private void getVehicleStatusFromServer() {

    if (getActivity() == null) {
      return;
    }
    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
    if (ue == null || TextUtils.isEmpty(ue.getUeSn())) {
      return;
    }
    addSub(RKServices.getUeService().getCarInfo(getActivity(), ue.getUeSn()).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io()).filter(new Func1<CarInfoResp, Boolean>() {
      @Override public Boolean call(CarInfoResp baseResp) {

        // Replies within 3 s of a command are dropped so that a report taken before the command
        // does not overwrite the state just set.
        if ((operationTime != 0) && (System.currentTimeMillis() - operationTime) < 3000) {
          return false;
        }
        return true;
      }
    }).observeOn(Schedulers.io()).map(new Func1<CarInfoResp, CarInfo>() {
      // Runs on io. A successful reply with a report time is saved and passed on. A successful
      // reply without a report time, or any reply without data, deletes the cached row. Every
      // other case passes null on.
      @Override public CarInfo call(CarInfoResp baseResp) {

        if (baseResp != null) {
          if (baseResp.getState() == 0 && baseResp.getData() != null) {
            CarInfo carInfo = baseResp.getData();
            if (!TextUtils.isEmpty(carInfo.getLastReportTime())) {
              saveOrUpdateCarStatusFromServer(carInfo);
              return carInfo;
            } else {
              RealmManager.deleteLatestCarStatus(ue.getUeSn());
            }
          } else if (baseResp.getData() == null) {
            RealmManager.deleteLatestCarStatus(ue.getUeSn());
          }
        }
        return null;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CarInfo>() {
      @Override public void onCompleted() {

      }

      // A failed request falls back to the cached time. A pending loading text is cleared and a
      // network toast is shown once.
      @Override public void onError(Throwable e) {
        showCacheUpdateTime();

        if (showLoading) {
          showLoading = false;
          ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
        }
      }

      @Override public void onNext(CarInfo carInfo) {
        try {
          if (carInfo != null) {
            RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), carInfo.getFault());
          }

          // Only without a BLE link; with one, BLE readings drive the display.
          if (carInfo != null && !isConnected && !realm.isClosed()) {

            LatestCarStatus temp = realm.where(LatestCarStatus.class).equalTo("ueSn", ue.getUeSn()).findFirst();
            Date currentTime = null;
            if (temp != null && !TextUtils.isEmpty(temp.getUpdateTime())) {
              currentTime = df.parse(temp.getUpdateTime());
            }

            // The server time is shown only if no cached time exists or if the report is newer
            // than the cached time; otherwise the cached time is shown.
            if (currentTime == null
                || (!TextUtils.isEmpty(carInfo.getLastReportTime())
                && df.parse(carInfo.getLastReportTime()).after(currentTime))) {
              showLoading = false;

              String source = carInfo.getSource();
              if (!TextUtils.isEmpty(source) && "1".equals(source.trim())) {
                //如果是蓝牙数据
                Date date = df.parse(carInfo.getLastReportTime());
                rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date) + "(蓝牙)");
              } else {
                Date date = df.parse(carInfo.getLastReportTime());
                rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date));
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
    }));
  }

  /**
   * Shows the cached update time for the selected vehicle when there is no BLE link, tagged as
   * Bluetooth when its source is "1". A missing row or an empty time leaves the text as it is.
   */
  private void showCacheUpdateTime() {
    try {
      if (!isConnected) {
        UeInfo currentUeInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (currentUeInfo != null
            && !TextUtils.isEmpty(currentUeInfo.getUeSn())
            && !realm.isClosed()) {
          LatestCarStatus temp = realm.where(LatestCarStatus.class)
              .equalTo("ueSn", currentUeInfo.getUeSn())
              .findFirst();
          if (temp != null
              && !TextUtils.isEmpty(temp.getUpdateTime())) {
            String source = temp.getSource();
            if (!TextUtils.isEmpty(source) && "1".equals(source.trim())) {
              Date date = df.parse(temp.getUpdateTime());
              rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date) + "(蓝牙)");
            } else {
              Date date = df.parse(temp.getUpdateTime());
              rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date));
            }
          }
        }
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Merges a server report into the cached row of the selected vehicle, or creates the row. Status
   * fields and location are merged separately, each with its own change test. Parse errors in the
   * report times abort the merge and are printed.
   */
  private void saveOrUpdateCarStatusFromServer(CarInfo carInfo) {
    try {
      if (getContext() == null) {
        return;
      }
      UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
      if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
        return;
      }
      LatestCarStatus current =
          RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
      if (current != null) {
        if (getContext() == null) {
          return;
        }
        assignNewCarStatus(current, carInfo);

        assignNewLoction(current, carInfo);

        RealmManager.saveOrUpdateCurrentCarStatus(current);
      } else {
        LatestCarStatus status = new LatestCarStatus();
        status.setVoltage(carInfo.getVoltage());
        status.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
        status.setTotalMiles(carInfo.getTotalMilesValue());
        status.setTodayMiles(carInfo.getTodayMiles());
        status.setRemainCapacity(carInfo.getRemainCapacityValue());
        status.setFault(carInfo.getFault());
        status.setUpdateTime(carInfo.getLastReportTime());
        status.setSource(carInfo.getSource());
        // With a BLE link the lock state read over BLE is kept, so the server value is taken only
        // when not connected.
        if (!isConnected) {
          status.setLockStatus(carInfo.getLockStatus());
        }
        status.setSoh(carInfo.getSohValue());

        //add location
        status.setLon(carInfo.getLon());
        status.setLat(carInfo.getLat());
        status.setGpsSatellite(carInfo.getGpsSatellite());
        status.setLastLocTime(carInfo.getLastLocationTime());
        status.setOnlineStatus(carInfo.getOnlineStatus());
        status.setLocationType(carInfo.getLocationType());
        status.setHorizontalAccuracy(carInfo.getHorizontalAccuracy());

        RealmManager.saveOrUpdateCurrentCarStatus(status);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies all status fields when any compared field differs, or when the row has no serial number
   * or time. Otherwise nothing is written.
   */
  private void assignNewCarStatus(LatestCarStatus current, CarInfo carInfo) throws ParseException {
    if (getContext() == null) {
      return;
    }
    if (carInfo == null || TextUtils.isEmpty(carInfo.getLastReportTime())) {
      return;
    }
    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ueInfo == null) {
      return;
    }

    // The parsed value is discarded. A bad report time throws here, before any field is changed,
    // and aborts the whole merge in the caller.
    df.parse(carInfo.getLastReportTime());

    if (current.getUeSn() == null
        || current.getUpdateTime() == null
        || !current.getUeSn().equals(ueInfo.getUeSn())
        ||
        current.getTotalMiles() != carInfo.getTotalMilesValue()
        ||
        current.getTodayMiles() != carInfo.getTodayMiles()
        ||
        current.getRemainCapacity() != carInfo.getRemainCapacityValue()
        ||
        current.getFault() != carInfo.getFault()
        ||
        current.getLockStatus() != (carInfo.getLockStatus())
        || !current.getUpdateTime().equals(carInfo.getLastReportTime())
        ||
        current.getOnlineStatus() != carInfo.getOnlineStatus()) {
      current.setUeSn(ueInfo.getUeSn());
      current.setTotalMiles(carInfo.getTotalMilesValue());
      current.setTodayMiles(carInfo.getTodayMiles());
      current.setRemainCapacity(carInfo.getRemainCapacityValue());
      current.setSoh(carInfo.getSohValue());
      current.setFault(carInfo.getFault());
      current.setSource(carInfo.getSource());
      if (!isConnected) {
        current.setLockStatus(carInfo.getLockStatus());
      }
      current.setUpdateTime(carInfo.getLastReportTime());
      current.setOnlineStatus(carInfo.getOnlineStatus());

      // A voltage of 0 in the report leaves the cached voltage unchanged.
      if(carInfo.getVoltage()!=0){
        current.setVoltage(carInfo.getVoltage());
      }
    } else {
      return;
    }
  }

  /**
   * Takes the server location unless the cached location time is strictly later. For example,
   * cached 10:00 and server 10:05 updates the location, equal times update it too, and cached
   * 10:10 keeps the cached location.
   */
  private void assignNewLoction(LatestCarStatus current, CarInfo carInfo) throws ParseException {
    if (getContext() == null) {
      return;
    }
    if (carInfo == null || TextUtils.isEmpty(carInfo.getLastLocationTime())) {
      return;
    }

    Date lastLocTime = df.parse(carInfo.getLastLocationTime());
    if (TextUtils.isEmpty(current.getLastLocTime())
        || !df.parse(current.getLastLocTime()).after(lastLocTime)) {
      UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
      if (ueInfo == null) {
        return;
      }
      current.setUeSn(ueInfo.getUeSn());
      current.setLat(carInfo.getLat());
      current.setLon(carInfo.getLon());
      current.setGpsSatellite(carInfo.getGpsSatellite());
      current.setLocationType(carInfo.getLocationType());
      current.setHorizontalAccuracy(carInfo.getHorizontalAccuracy());
      current.setLastLocTime(carInfo.getLastLocationTime());
      current.setSource(carInfo.getSource());
    } else {
      return;
    }
  }

  /**
   * Sends only hour, minute and second of local time, as bytes; 0–23 and 0–59 fit without loss.
   * The result is not used.
   */
  private void syncTime() {
    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ueInfo == null) {
      return;
    }
    final Rk4103ApiService apiService = WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService();
    SyncTime syncTime = new SyncTime();
    Calendar calendar = Calendar.getInstance();
    syncTime.setHour((byte) calendar.get(Calendar.HOUR_OF_DAY));
    syncTime.setMinute((byte) calendar.get(Calendar.MINUTE));
    syncTime.setSecond((byte) calendar.get(Calendar.SECOND));

    apiService.syncTime(ueInfo.getMac2(), syncTime).subscribe(new Subscriber<ConfigResult>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onNext(ConfigResult configResult) {

      }
    });
  }

  /**
   * One BLE poll, run every 2 s from the timer thread. Readings within 3 s of a command or with
   * zero voltage are dropped. A kept reading is cached and reported, then the fault flag is
   * updated, and when the vehicle signals a fault the fault details are fetched.
   */
  private void getVehicleStatus() {
    final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ueInfo == null) {
      return;
    }
    final Rk4103ApiService apiService = WisdomFennonorApplication.getRkBluetoothClient(getContext())
        .getRk4103ApiService();
    addSub(apiService.getVehicleStatus(ueInfo.getMac2())
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .filter(new Func1<VehicleStatus, Boolean>() {
          @Override public Boolean call(VehicleStatus vehicleStatus) {

            if ((operationTime != 0) && (System.currentTimeMillis() - operationTime) < 3000) {
              return false;
            }
            if (vehicleStatus.getVoltage() == 0) {
              return false;
            }
            return true;
          }
        })
        .observeOn(Schedulers.io())
        .map(new Func1<VehicleStatus, VehicleStatus>() {
          @Override public VehicleStatus call(VehicleStatus vehicleStatus) {
            if (vehicleStatus != null) {
              // The cache write goes through an AsyncTask; the Realm change listener redraws the
              // screen once it lands.
              saveOrUpdateCarStatusFromBLE(vehicleStatus);
              if (vehicleStatus.getFaultIndication() == 0) {
                //将缓存中的故障清空
                RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), "00000000000000000000");
              }
            }
            return vehicleStatus;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<VehicleStatus>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(final VehicleStatus vehicleStatus) {
            if (vehicleStatus != null) {
              final int faultIndication = vehicleStatus.getFaultIndication();
              if (faultIndication == 0) {
                RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(),
                    faultIndication);
              } else {
                // A nonzero fault indication triggers a second BLE read for the details. Its hex
                // form, minus the first two characters, is stored, and the flag is computed from
                // it with BusinessCommon.
                apiService.getFault(WisdomFennonorApplication.getCurrentUeInfo(getActivity())
                    .getMac2())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map(new Func1<RK4103Fault, RK4103Fault>() {
                      @Override public RK4103Fault call(RK4103Fault fault) {

                        if (fault != null && !TextUtils.isEmpty(fault.toHexString())) {
                          RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(),
                              fault.toHexString().substring(2, fault.toHexString().length()));
                        }
                        return fault;
                      }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RK4103Fault>() {
                      @Override public void onCompleted() {

                      }

                      @Override public void onError(Throwable e) {

                      }

                      @Override public void onNext(RK4103Fault rk4103Fault) {
                        if (rk4103Fault != null) {
                          int fault = BusinessCommon.afterFilterSignalException(rk4103Fault);
                          RealmManager.updateFaultFlag(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn(), fault);
                        }
                      }
                    });
              }
            }
          }
        }));
  }

  // 缓存蓝牙读取的车辆状态
  private void saveOrUpdateCarStatusFromBLE(final VehicleStatus vehicleStatus) {
    // Writes a BLE reading into the cached row off the main thread and then reports it to the
    // server. An unchanged reading is skipped unless a connect report is pending or a command was
    // sent within the last 5 s.
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... voids) {

        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getContext());
        if (ueInfo == null) {
          return null;
        }
        LatestCarStatus current = RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
        if (current == null) {
          current = new LatestCarStatus();
        } else {
          // Skips only if total mileage, charge, remaining mileage (kept in the soh field) and car
          // status all match, no connect report is pending, and at least 5000 ms have passed since
          // the last command. Any other case writes and clears connectReport.
          if (vehicleStatus.getTotalMileage() == current.getTotalMiles()
              &&
              vehicleStatus.getPercentageOfCharge() == current.getRemainCapacity()
              &&
              vehicleStatus.getRemainingMileage() == current.getSoh()
              &&
              vehicleStatus.getCarStatus() == current.getLockStatus()
              && !connectReport && (System.currentTimeMillis() - operationTime) >= 5000) {
            return null;
          } else {
            connectReport = false;
          }
        }
        String updateTime = df.format(new Date());
        current.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
        // The raw voltage is in hundredths; for example, 4820 is stored as 48.2.
        current.setVoltage(vehicleStatus.getVoltage() / 100.0f);
        // Total mileage is taken only when getHorn() is 0; otherwise the cached mileage stays.
        if (vehicleStatus.getHorn() == 0) {
          current.setTotalMiles(vehicleStatus.getTotalMileage());
        }
        current.setRemainCapacity(vehicleStatus.getPercentageOfCharge());
        current.setSoh(vehicleStatus.getRemainingMileage());
        current.setLockStatus(vehicleStatus.getCarStatus());
        current.setUpdateTime(updateTime);
        current.setSource("1");//蓝牙数据

        RealmManager.saveOrUpdateCurrentCarStatus(current);
        //缓存数据后，同步给服务端
        reportCurrentCarStatus(vehicleStatus);
        return null;
      }
    }.execute();
  }

  /**
   * Stamps operationTime so pollers hold off for 3 s, then writes the commanded lock state with
   * the current time into the cached row, creating the row if none exists.
   */
  private void saveOrUpdateLockStatusByOperation(int lockStatus) {
    operationTime = System.currentTimeMillis();

    LatestCarStatus current = RealmManager.queryLatestCarStatus(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
    if (current == null) {
      current = new LatestCarStatus();
      current.setUeSn(WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn());
    }
    current.setLockStatus(lockStatus);
    current.setUpdateTime(df.format(new Date()));
    RealmManager.saveOrUpdateCurrentCarStatus(current);
  }

  /**
   * Shows the SIM recharge banner when the data unit expires within 30 days and the application
   * flag allows it, and hides it otherwise. A reply with a nonzero state or a failed request
   * leaves the banner as it is.
   */
  private void checkIfNeedSimRecharge() {
    UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getContext());
    if (ue == null)
      return;
    String ueSn = ue.getUeSn();
    addSub(RKServices.getUeService().getDataUnitInfo(getActivity(), ueSn)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<DataUnitInfoResp>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(DataUnitInfoResp dataUnitInfoResp) {
            if (dataUnitInfoResp != null
                &&
                dataUnitInfoResp.getState() == 0) {
              DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
              if (dataUnitInfo != null) {
                String expireDate = dataUnitInfo.getExpireDate();
                if (ifNeedSimRecharge(expireDate)) {
                  if (WisdomFennonorApplication.isFromBackgroundForSimRecharge) {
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
        }));
  }

  /**
   * True only for a parsable date still ahead and at most 30 whole days away. For example, 20 days
   * gives true, 30 days 23 hours gives 30 days after integer division and so true, 45 days gives
   * false, and a past or empty date gives false.
   */
  public boolean ifNeedSimRecharge(String date) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      if (TextUtils.isEmpty(date)) {
        return false;
      }
      Date expireDate = sdf.parse(date);
      Date today = new Date();
      long interval = expireDate.getTime() - today.getTime();
      if (interval <= 0) {
        return false;
      }
      long days = interval / (1000 * 60 * 60 * 24);
      if (days <= 30L)
        return true;
      else {
        return false;
      }
    } catch (ParseException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Uploads a BLE reading to the server in three steps: data unit info (IMEI and online state),
   * then fault details over BLE, then the upload. A null data unit reply ends the chain without an
   * upload.
   */
  private void reportCurrentCarStatus(final VehicleStatus vehicleStatus) {
    final String ueSn = WisdomFennonorApplication.getCurrentUeInfo(getContext()).getUeSn();
    final CarStatusUploadData statusUploadData = new CarStatusUploadData();

    addSub(RKServices.getUeService().getDataUnitInfo(getActivity(), ueSn).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .flatMap(new Func1<DataUnitInfoResp, Observable<RK4103Fault>>() {
          @Override public Observable<RK4103Fault> call(DataUnitInfoResp dataUnitInfoResp) {
            if (dataUnitInfoResp != null) {
              DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
              // When the unit's online state is missing, empty or "1", the phone's own GPS fix is
              // attached as the vehicle position.
              if (dataUnitInfo == null
                  || TextUtils.isEmpty(dataUnitInfo.getOnlineStatus())
                  || "1".equals(dataUnitInfo.getOnlineStatus())) {
                if (getActivity() != null) {
                  Gps gps = ((MainActivity) getActivity()).getUserGps();
                  if (gps != null) {
                    double longitude = gps.getWgLon();//经度
                    double latitude = gps.getWgLat();//纬度
                    // Coordinates of 1.0 or below are ignored, which keeps a zero fix from being
                    // sent.
                    if (longitude > 1.0 && latitude > 1.0) {
                      int radius = (int) gps.getRadius();

                      statusUploadData.setLonLagModel(0);
                      statusUploadData.setLon(longitude);
                      statusUploadData.setLat(latitude);
                      statusUploadData.setHorizontalAccuracy(String.valueOf(radius));
                    }
                  }
                }
              }
              statusUploadData.setCcSn(ueSn);
              if (dataUnitInfo != null) {
                statusUploadData.setImei(dataUnitInfo.getIMEI());
              }
              statusUploadData.setUploadReason(2);
              return WisdomFennonorApplication.getRkBluetoothClient(getContext())
                  .getRk4103ApiService()
                  .getFault(WisdomFennonorApplication.getCurrentUeInfo(getActivity()).getMac2());
            }
            return Observable.empty();
          }
        })
        .observeOn(Schedulers.io())
        .flatMap(new Func1<RK4103Fault, Observable<BaseResp>>() {
          @Override public Observable<BaseResp> call(RK4103Fault rk4103Fault) {
            // Fields are cut from the reading's hex string by character position: 0–4 voltage, 4–8
            // current, 12–16 ve, 16–24 travel miles (only when getHorn() is 0), 28–30 remaining
            // capacity, 30–32 soh. Each field is set only when the string is long enough to
            // contain it, so a 20-character string yields voltage, current, ve and nothing more.
            String vs = vehicleStatus.toHexString();
            String f = rk4103Fault.toHexString();
            if (!TextUtils.isEmpty(vs)) {
              if (vs.length() >= 4) statusUploadData.setVoltage(vs.substring(0, 4));
              if (vs.length() >= 8) statusUploadData.setCurrent(vs.substring(4, 8));
              if (vs.length() >= 16) statusUploadData.setVe(vs.substring(12, 16));
              if (vs.length() >= 24 && vehicleStatus.getHorn() == 0)
                statusUploadData.setTravelMiles(vs.substring(16, 24));
              if (vs.length() >= 30) statusUploadData.setRemainCapacity(vs.substring(28, 30));
              if (vs.length() >= 32) statusUploadData.setSoh(vs.substring(30, 32));
              // Car status is sent as two digits, so 1 becomes "01".
              statusUploadData.setCarStatus(String.format("%02d", vehicleStatus.getCarStatus()));
            }
            // The fault string is sent without its first two characters, and only when it has at
            // least 22.
            if (!TextUtils.isEmpty(f) && f.length() >= 22)
              statusUploadData.setCarFault(f.substring(2, f.length()));
            statusUploadData.setUploadTime(df.format(new Date()));
            return RKServices.getUploadService()
                .dataUpload(getActivity(), new Gson().toJson(statusUploadData));
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<BaseResp>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(BaseResp baseResp) {

          }
        }));
  }

  private void showDefaultStatus() {
    gpsStatusImage.setImageResource(R.drawable.status_gps);
    gsmStatusImage.setImageResource(R.drawable.status_gsm);
    faultImage.setImageResource(R.drawable.status_fault);
  }

  /**
   * True only when the status has a parsable report time that Common.isCurrentDay accepts; missing
   * or bad times give false.
   */
  private boolean isCurrentDayStatus(CurrentCarStatus status) {
    if (status == null
        ||
        TextUtils.isEmpty(status.getLastReportTime())) {
      return false;
    }
    try {
      Date statusTime = df.parse(status.getLastReportTime());
      return Common.isCurrentDay(statusTime);
    } catch (ParseException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Without cached coordinates, a BLE-connected phone shows its own GPS fix, converted from GPS to
   * the map's coordinates and marked with the pin. Without a BLE link the map centres on the fixed
   * point without a pin. When connected but no fix exists, the map stays cleared without
   * recentring.
   */
  private void resetDefaultLocation() {
    mBaiduMap.clear();
    if (isConnected) {
      if (getActivity() != null) {
        Gps userGps = ((MainActivity) getActivity()).getUserGps();
        if (userGps != null) {
          LatLng wgLatLng = new LatLng(userGps.getWgLat(), userGps.getWgLon());
          CoordinateConverter converter = new CoordinateConverter();
          converter.from(CoordinateConverter.CoordType.GPS);
          converter.coord(wgLatLng);
          LatLng desLatLng = converter.convert();
          viewLocation(desLatLng, true);
        }
      }
    } else {
      LatLng tianAnMenGrand = new LatLng(39.914992, 116.403928);//天安门广场
      viewLocation(tianAnMenGrand, false);
    }
  }

  /**
   * Redraws the dashboard from one cached row. Null gives the empty state: not-applicable mileage,
   * an unknown lock icon, default indicators and the default location.
   */
  private void showLatestCarStatus(LatestCarStatus carStatus) {
    if (carStatus == null) {
      isNoCarStatusData = true;
      voltage.setText("");
      totalMilesText.setText(getString(R.string.not_applicable));
      currentDayMilesText.setText(getString(R.string.not_applicable));
      lockImage.setImageResource(R.drawable.status_unknown);

      showDefaultStatus();

      resetDefaultLocation();
      return;
    }
    isNoCarStatusData = false;
    if (carStatus.getOnlineStatus() == 0) {
      isOnLine = true;
    } else {
      isOnLine = false;
    }

    //status show
    int lockStatus = carStatus.getLockStatus();
    if (lockStatus == 0) {
      if (!isConnected && !isOnLine) {
        lockImage.setImageResource(R.drawable.ic_status_lock_disable);
      } else {
        lockImage.setImageResource(R.drawable.status_lock_selected);
      }
    } else if (lockStatus == 1) {
      if (!isConnected && !isOnLine) {
        lockImage.setImageResource(R.drawable.ic_status_unlock_disable);
      } else {
        lockImage.setImageResource(R.drawable.status_unlock_selected);
      }
    } else if (lockStatus == 2) {
      if (!isConnected && !isOnLine) {
        lockImage.setImageResource(R.drawable.ic_status_p_disable);
      } else {
        lockImage.setImageResource(R.drawable.status_p_selected);
      }
    } else if (lockStatus == 3) {
      if (!isConnected && !isOnLine) {
        lockImage.setImageResource(R.drawable.ic_status_d_disable);
      } else {
        lockImage.setImageResource(R.drawable.status_d_selected);
      }
    } else {
      lockImage.setImageResource(R.drawable.status_unknown);
    }

    //gsm
    if (!isOnLine) {
      gsmStatusImage.setImageResource(R.drawable.status_gsm);
      gpsStatusImage.setImageResource(R.drawable.status_gps);
    } else {
      gsmStatusImage.setImageResource(R.drawable.status_gsm_selected);
      if (carStatus.getLockStatus() == 0) {
        gpsStatusImage.setImageResource(R.drawable.status_gps);
      } else {
        //gps
        if (carStatus.getGpsSatellite() >= 3) {
          gpsStatusImage.setImageResource(R.drawable.status_gps_selected);
        } else {
          gpsStatusImage.setImageResource(R.drawable.status_gps);
        }
      }
    }

    //show fault
    if (carStatus.getFault() == 0) {
      faultImage.setImageResource(R.drawable.status_fault);
    } else {
      if (!isConnected && !isOnLine) {
        faultImage.setImageResource(R.drawable.ic_status_error_disable);
      } else {
        faultImage.setImageResource(R.drawable.status_fault_selected);
      }
    }

    //show battery
    final int capacity = carStatus.getRemainCapacity();
    final int soh = carStatus.getSoh();
    carStatus.getVoltage();
    //总里程
    final int totalMiles = carStatus.getTotalMiles();

    // Stops the previous render's animation so it cannot overwrite the values started below.
    if (animatorSet != null) {
      animatorSet.cancel();
      animatorSet = null;
    }
    // The animation starts from the mileage on screen, or from 0 when the text is empty or not
    // applicable, so the number counts from its old value to the new one.
    ValueAnimator totalMilesAnim = ValueAnimator.ofInt(
        !TextUtils.isEmpty(totalMilesText.getText())
            && !totalMilesText.getText().toString().equals(getString(R.string.not_applicable))
            ? Integer.parseInt(totalMilesText.getText().toString())
            : 0, totalMiles);
    totalMilesAnim.addUpdateListener(animation -> {
      Integer value = (Integer) animation.getAnimatedValue();
      totalMilesText.setText(String.valueOf(value));
    });

    ValueAnimator batteryAnim;
    // For lead-acid values, the charge is scaled as (capacity−100)×100/(soh−100) and capped at
    // 100. For example, capacity 150 with soh 200 gives 50 (orange), capacity 90 gives 0 (red),
    // and soh 100 keeps 0 to avoid dividing by zero. Up to 16 is red, 17–50 orange, and above that
    // blue.
    if (BusinessCommon.isLeadAcidBattery(capacity, soh)) {
      int lSoc = 0;// 实际剩余电量

      int tempSoc = capacity > 100 ? capacity - 100 : 0;
      int tempSoh = soh - 100;
      if (tempSoh != 0) {
        lSoc = (tempSoc * 100) / tempSoh;//铅酸电量
        if (lSoc > 100) lSoc = 100;
      }
      if (lSoc <= 16) {
        voltage.setTextColor(getResources().getColor(R.color.red));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        mArcProgress.setTextColor(getResources().getColor(R.color.red));
      } else if (lSoc > 16 && lSoc <= 50) {
        voltage.setTextColor(getResources().getColor(R.color.orange));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.orange));
        mArcProgress.setTextColor(getResources().getColor(R.color.orange));
      } else {
        voltage.setTextColor(getResources().getColor(R.color.dark_blue));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.dark_blue));
        mArcProgress.setTextColor(getResources().getColor(R.color.dark_blue));
      }
      batteryAnim = ValueAnimator.ofInt(mArcProgress.getProgress(), lSoc);
      batteryAnim.addUpdateListener(animation -> {
        int value = (Integer) animation.getAnimatedValue();
        voltage.setText(String.valueOf(value));
        mArcProgress.setProgress(value);
      });
    } else {
      // Other batteries use capacity directly with the same colour bands. Only 0–100 gets an
      // update listener; out-of-range values show not applicable, and their animation changes
      // nothing on screen.
      int v = !TextUtils.isEmpty(voltage.getText())
          && !voltage.getText().toString().equals(getString(R.string.not_applicable))
          ? Integer.parseInt(voltage.getText().toString())
          : 0;
      if (capacity <= 16) {
        voltage.setTextColor(getResources().getColor(R.color.red));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.red));
        mArcProgress.setTextColor(getResources().getColor(R.color.red));
      } else if (capacity > 16 && capacity <= 50) {
        voltage.setTextColor(getResources().getColor(R.color.orange));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.orange));
        mArcProgress.setTextColor(getResources().getColor(R.color.orange));
      } else {
        voltage.setTextColor(getResources().getColor(R.color.dark_blue));
        mArcProgress.setFinishedStrokeColor(getResources().getColor(R.color.dark_blue));
        mArcProgress.setTextColor(getResources().getColor(R.color.dark_blue));
      }
      batteryAnim = ValueAnimator.ofInt(v, capacity);
      if (capacity >= 0 && capacity <= 100) {
        batteryAnim.addUpdateListener(animation -> {
          int value = (Integer) animation.getAnimatedValue();
          voltage.setText(String.valueOf(value));
          mArcProgress.setProgress(value);
        });
      } else {
        voltage.setText(getString(R.string.not_applicable));
      }
    }

    animatorSet = new AnimatorSet();
    animatorSet.play(totalMilesAnim).with(batteryAnim);
    animatorSet.start();

    //current day mileage
    double todayMiles = carStatus.getTodayMiles();
    // Today's mileage above the total mileage is treated as invalid and shown as 0.
    if (todayMiles > carStatus.getTotalMiles()) {
      currentDayMilesText.setText("0");
    } else {
      setOneDayMilesValue(Common.formatOnePoint(todayMiles));
    }

    // Label and button background follow the link state: BLE gives Bluetooth mode, otherwise
    // online gives network mode, and neither gives the offline label with a disabled-looking
    // button.
    if (!isOnLine) {
      if (isConnected) {
        connectModel.setText("蓝牙操控模式");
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

    // The update-time line is written only for an idle vehicle (rental flag "0") and not while the
    // loading text is pending; a rented vehicle's line is left to the rental countdown.
    if (!TextUtils.isEmpty(carStatus.getRentalFlag())) {
      if ("0".equals(carStatus.getRentalFlag())) {
        //空闲
        if (carStatus.getUpdateTime() != null) {
          if (!showLoading) {
            try {
              String source = carStatus.getSource();
              if (!TextUtils.isEmpty(source) && "1".equals(source.trim())) {
                //如果是蓝牙数据
                Date date = df.parse(carStatus.getUpdateTime());
                rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date) + "(蓝牙)");
              } else {
                Date date = df.parse(carStatus.getUpdateTime());
                rentLeftTimeText.setText("更新于" + Common.getPublishTimeString(date));
              }
            } catch (ParseException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    // Coordinates are stored as GPS values and converted before display; non-positive latitude or
    // longitude falls back to the default location.
    if (carStatus.getLat() > 0 && carStatus.getLon() > 0) {
      LatLng wgLatLng = new LatLng(carStatus.getLat(), carStatus.getLon());
      LatLng desLatLng = new CoordinateConverter().coord(wgLatLng)
          .from(CoordinateConverter.CoordType.GPS)
          .convert();
      if (desLatLng != null) {
        viewLocation(desLatLng, true);
      }
    } else {
      resetDefaultLocation();
    }

    // Lock state 0 turns the lock button off; states 2 and 3 turn the power button on, and every
    // other state turns it off.
    if (lockStatus == 0) {
      lockBtn.statusOff();
    } else {
      lockBtn.statusOn();
    }
    if (lockStatus == 2 || lockStatus == 3) {
      powerBtn.statusOn();
    } else {
      powerBtn.statusOff();
    }
  }

  /**
   * Today-mileage animation, cancelled before each new value so only one writes the text.
   */
  private ValueAnimator oneDayMilesAnim;

  /**
   * Animates from the shown value to the new one in whole numbers; both ends are truncated, so 3.7
   * ends at 3 and a shown "2.9" starts at 2.
   */
  private void setOneDayMilesValue(float value) {
    if (oneDayMilesAnim != null) {
      oneDayMilesAnim.cancel();
      oneDayMilesAnim = null;
    }
    String v = currentDayMilesText.getText().toString();

    oneDayMilesAnim =
        ValueAnimator.ofInt(
            !TextUtils.isEmpty(v) && !v.equals(getString(R.string.not_applicable))
                ? (int) Float.parseFloat(v)
                : 0, (int) value);
    oneDayMilesAnim.addUpdateListener(animation -> {
      Integer value1 = (Integer) animation.getAnimatedValue();
      currentDayMilesText.setText(String.valueOf(value1));
    });
    oneDayMilesAnim.start();
  }

  /**
   * Restarts the 2 s BLE poll. The task runs on the Timer's own thread, and it skips a tick when
   * the fragment has no activity.
   */
  private void queryVehicleStatusCycle() {
    stopQueryVehicleStatus();
    this.mTimer = new Timer();
    this.mTimer.schedule(new TimerTask() {
      @Override public void run() {
        if (getActivity() == null) return;
        getVehicleStatus();
      }
    }, 0, BLE_REFRESH_INTERVAL);
  }

  private void stopQueryVehicleStatus() {
    if (mTimer != null) this.mTimer.cancel();
  }

  /**
   * Restarts the 15 s server poll; the first request goes out at once.
   */
  private void queryVehicleStatusCycleFromServer() {
    stopQueryVehicleStatusFromServer();
    this.sTimer = new Timer();
    this.sTimer.schedule(new TimerTask() {
      @Override public void run() {
        getVehicleStatusFromServer();
      }
    }, 0, SEVER_REFRESH_INTERVAL);
  }

  private void stopQueryVehicleStatusFromServer() {
    if (sTimer != null) this.sTimer.cancel();
  }

  /**
   * REQUEST_CODE_OPEN_GPS tags the location-settings request. UNCONNECT_SCANED_DEVICE is compared
   * with BLE error messages to switch a command to the network path.
   */
  public static final int REQUEST_CODE_OPEN_GPS = 111;
  public static final String UNCONNECT_SCANED_DEVICE = "UNCONNECT_SCANED_DEVICE";
  public final static int TYPE_UE = 1;
  public final static int TYPE_BATTERY = 2;

  /**
   * A serial number starting with "P" gives TYPE_BATTERY; "B" and every other prefix give TYPE_UE.
   */
  private int getUeType() {
    UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
    if (ueInfo.getUeSn().startsWith("B")) {
      return TYPE_UE;
    } else if (ueInfo.getUeSn().startsWith("P")) {
      return TYPE_BATTERY;
    } else {
      return TYPE_UE;
    }
  }

  /**
   * Looks up the cached vehicle info off the main thread, falling back to the saved selection when
   * no current vehicle is set. The title uses the nickname, then the serial number, then the
   * default string.
   */
  private void initUeImageAndName() {
    new AsyncTask<Void, Void, UeCacheInfo>() {
      @Override protected UeCacheInfo doInBackground(Void... voids) {
        if (getActivity() == null) {
          return null;
        }
        UeCacheInfo data = null;
        String ueSn;
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ueInfo != null) {
          ueSn = ueInfo.getUeSn();
        } else {
          ueSn = UePreferenceUtils.getSelectedUeSn(getActivity());
        }
        if (!TextUtils.isEmpty(ueSn)) {
          data = RealmManager.queryUeCacheInfo(ueSn);
          if (data == null) {
            data = new UeCacheInfo();
            data.setUeSn(ueSn);
          }
        }
        return data;
      }

      @Override protected void onPostExecute(UeCacheInfo cacheInfo) {
        super.onPostExecute(cacheInfo);
        if (cacheInfo != null
            &&
            !TextUtils.isEmpty(cacheInfo.getNickName())) {
          setToolbarTitle(cacheInfo.getNickName());
        } else if (cacheInfo != null && !TextUtils.isEmpty(cacheInfo.getUeSn())) {
          String ueSn = cacheInfo.getUeSn();
          setToolbarTitle(ueSn);
        } else {
          setToolbarTitle(getString(R.string.jz));
        }
      }
    }.execute();
  }

  /**
   * Any earlier dialog and countdown are cleared first. The countdown emits 20, 19, down to 1, one
   * per second starting at once, and the dialog closes on 1, about 19 s after it opened, unless a
   * failure closed it sooner.
   */
  protected void showRestartUeProgressDialog(Context context, String message) {
    cancelRestartUeProgressDialog();
    restartUeProgressDialog = new MaterialDialog.Builder(context).content(message)
        .cancelable(false)
        .progress(true, 0)
        .show();
    countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(aLong -> 20 - aLong.intValue())
        .take(20)
        .subscribe(new Subscriber<Integer>() {
          @Override public void onCompleted() {

          }

          @Override public void onError(Throwable e) {

          }

          @Override public void onNext(Integer time) {

            if (time == 1) {
              cancelRestartUeProgressDialog();
            }
          }
        });
  }

  /**
   * Safe to call repeatedly; each part is released only if still present and then nulled.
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
   * Three taps, each within 500 ms of the previous one, open the restart step. The first tap or a
   * slow tap resets the count and prompts for 2 more, the second prompts for 1 more, and the third
   * resets the count and acts. A controller restart is refused when the vehicle is offline without
   * BLE; otherwise a confirmation restarts it over BLE or through the server. The non-restart path
   * only explains the long press.
   */
  private void clickStyle(boolean isUeRestart) {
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

          if (isUeRestart) {
            //车辆离线操作，无法能远程操作
            if (!isConnected && connectModel.getText().toString().equals("车辆已离线")) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage("车辆已离线，无法进行网络重启")
                  .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                  })
                  .show();
              return;
            }

            new AlertDialogWrapper.Builder(getActivity())
                .setTitle(getString(R.string.please_note))
                .setMessage("是否确认重启中央控制器？")
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                  dialog.dismiss();
                  if (isConnected) {
                    showRestartUeProgressDialog(getActivity(), "重启中");
                    restartUe();
                  } else {
                    restartUeByServiceApi();
                  }
                }).setNegativeButton(R.string.cancel, (dialog, which) -> {
              dialog.dismiss();
            }).show();
          } else {
            //车辆离线操作，无法能远程操作
            if (!isConnected && connectModel.getText().toString().equals("车辆已离线")) {
              new AlertDialogWrapper.Builder(getActivity())
                  .setTitle(getString(R.string.operate_fail))
                  .setMessage("车辆已离线，无法进行网络重启")
                  .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                  })
                  .show();
              return;
            }
            new AlertDialogWrapper.Builder(getActivity())
                .setTitle(getString(R.string.please_note))
                .setMessage("长按3秒后可重启中央控制器")
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                  dialog.dismiss();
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

  /**
   * Fields of the change-vehicle view inflated in getEbikeInfo; they are bound in the constructor,
   * so the holder is usable right after creation.
   */
  static class ChangeEbikeViewHolder {
    @BindView(R.id.ebikeUeSn) MaterialEditText ebikeUeSn;
    @BindView(R.id.ebikeSafeCode) MaterialEditText ebikeSafeCode;
    @BindView(R.id.scanUeSn) ImageView scanUeSn;

    ChangeEbikeViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }
}
