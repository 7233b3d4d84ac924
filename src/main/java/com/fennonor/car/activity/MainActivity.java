/*
 * Hosts the app's three-tab main screen and starts background work tied to the activity lifecycle.
 * onCreate builds the tab host, registers two broadcast receivers, checks the Bluetooth switch,
 * asks for location permission, reads the installed version and asks the server for an update.
 * Five seconds later it fetches the logged-in user and sets a push alias through
 * jpushAliasSetHandler. The location client created on permission grant is started in onStart and
 * stopped in onStop. MyLocationListenner turns each accepted fix into userGps and uploads it.
 * EventBus registration is paired across onStart and onStop, and the receivers registered in
 * onCreate are released in onDestroy.
 */
package com.fennonor.car.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TabWidget;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.AndroidTool;
import com.dalbetia.rkserverapi.model.AppInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.AppUpdateResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.fragment.BackHandledFragment;
import com.fennonor.car.activity.fragment.EbikeStoresFragment;
import com.fennonor.car.activity.fragment.GarageFragment;
import com.fennonor.car.activity.fragment.UserProfileFragment;
import com.fennonor.car.model.Gps;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.utils.AndroidTools;
import com.fennonor.car.utils.BackHandledInterface;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.PositionUtil;
import com.fennonor.car.widgets.FragmentTabHost;

import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements BackHandledInterface {

    /**
     * The what code that jpushAliasSetHandler acts on; setJpushAlias posts it with the alias
     * string as obj.
     */
    public static final int MSG_JPUSH_SET_ALIAS = 1001;
    /**
     * Request code for the app-details settings screen opened by startToSettingPermission;
     * onActivityResult matches it to set the application's isFromBackground flag instead of
     * looking for a login result.
     */
    public static final int REQUEST_CODE_PERMISSION_SETTING = 116;

    /**
     * Static and written by initDisplayInfo during onCreate, so other classes can read the screen
     * size in pixels once a MainActivity has been created; before that both hold 0.
     */
    public static int screenWidth;
    public static int screenHeigh;

    @BindView(android.R.id.tabs)
    TabWidget mTabWidget;
    @BindView(android.R.id.tabhost)
    FragmentTabHost mTabHost;

    private BadgeBus mBadgeBus;

    /**
     * Null until location permission is granted in locUser, and set back to null in onDestroy, so
     * every lifecycle use checks it first.
     */
    private LocationClient mLocClient;

    private MyLocationListenner myListener;

    /**
     * Last accepted location fix, replaced on each fix; null until the first one arrives.
     */
    private Gps userGps;

    /**
     * Fragment that gets the first chance at back presses, set through setSelectedFragment.
     */
    private BackHandledFragment mBackHandedFragment;

    /**
     * Installed version code and name, which checkAppUpdate compares with the server's; if the
     * package lookup fails they stay 0 and null.
     */
    private int currentVersionCode;
    private String curVersion;

    private SDKReceiver mReceiver;

    private BtReceiver btReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 绑定Activity，初始化View
        ButterKnife.bind(this);
        // The static flag is cleared before the welcome screen is launched, so a recreated
        // MainActivity will not open it again while the flag stays false.
        if (WisdomFennonorApplication.showWelcomePage) {
            WisdomFennonorApplication.showWelcomePage = false;
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        mBadgeBus = WisdomFennonorApplication.getBadgeBus(getApplicationContext());
        // setup must run before addTab; each tab's fragment is placed into realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("Genius").setIndicator(
                getLayoutInflater().inflate(R.layout.tab_garage_item_view, mTabWidget, false)),
                GarageFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator(
                getLayoutInflater().inflate(R.layout.tab_home_item_view, mTabWidget, false)),
                EbikeStoresFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("My").setIndicator(
                getLayoutInflater().inflate(R.layout.tab_user_profile_item_view, mTabWidget, false)),
                UserProfileFragment.class, null);
        // Tab 0 is the garage tab, added first.
        mTabHost.setCurrentTab(0);
        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        registerReceiver();
        checkBtSwitchState();
        // 定位
        locUser();
        // 初始化App版本信息
        initVersion();
        // 检测App版本更新
        checkAppUpdate();
        // 设置屏幕的尺寸信息
        initDisplayInfo();
        // 设置极光推送的别名
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after creation on the thread that ran onCreate, because the Handler
                // is created there without an explicit looper.
                setJpushAlias();
            }
        }, 5000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 注册事件总线监听
        EventBus.getDefault().register(this);
        // mLocClient is still null on the first onStart if permission is pending; once permission
        // is granted, onPermissionsGranted starts the client itself.
        if (mLocClient != null)
            mLocClient.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // JPush is told about resume here and pause in onPause, so the two calls stay matched.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // 注销事件总线监听
        EventBus.getDefault().unregister(this);
        // Stopping here pauses fixes and uploads while the activity is not visible; onStart
        // restarts the same client.
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only the REFRESH_MESSAGE event triggers a badge recheck; other messages are ignored.
        if (messageEvent.getMessage().equals("REFRESH_MESSAGE")) {
            if (mBadgeBus != null) {
                mBadgeBus.check();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen only sets the flag. Any other result is checked for a
        // LOGIN_SUCCESS extra whose value is the same text, and only then is the push alias set
        // again for the newly logged-in user.
        if (requestCode == REQUEST_CODE_PERMISSION_SETTING) {
            WisdomFennonorApplication.isFromBackground = true;
        } else {
            if (data != null) {
                String string = data.getStringExtra("LOGIN_SUCCESS");
                if (!TextUtils.isEmpty(string) && string.equals("LOGIN_SUCCESS")) {
                    // 登录成功，则设置极光推送的别名
                    setJpushAlias();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(btReceiver);
        /**
         * 退出时销毁定位
         */
        if (mLocClient != null) {
            mLocClient.stop();
            // Nulling the client makes the null checks in onStart and onStop skip it if they run
            // after destroy.
            mLocClient = null;
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // If the selected fragment's onBackPressed returns true, the press is consumed. Otherwise
        // the fragment back stack is popped, and only when that stack is empty does the activity's
        // default back handling run.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    public LocationClient getLocClient() {
        return mLocClient;
    }

    public Gps getUserGps() {
        return userGps;
    }

    public void startToSettingPermission() {
        // Opens this app's own details page; the returned result code is not examined.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_PERMISSION_SETTING);
    }

    /**
     * 初始化设备的屏幕尺寸信息
     */
    private void initDisplayInfo() {
        // Fills the metrics of the default display and copies the width and height into the static
        // fields.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        MainActivity.screenWidth = dm.widthPixels;
        MainActivity.screenHeigh = dm.heightPixels;
    }

    /**
     * 初始化App的版本信息
     */
    private void initVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersion = pi.versionName;
            // The code comes from the helper, while the name comes from PackageInfo; if
            // getPackageInfo throws, neither field is set.
            currentVersionCode = AndroidTool.getCurrentAppVersionCode(MainActivity.this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测App更新
     */
    private void checkAppUpdate() {
        addSub(RKServices.getUserService()
                .checkAppVersionUpdate(MainActivity.this, getPackageName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppUpdateResp>() {
                    @Override
                    public void onNext(AppUpdateResp resp) {
                        // A dialog is possible only for state 0 with data and a non-empty download
                        // URL. If the server's trimmed version name differs from curVersion, the
                        // version-code comparison is skipped. If the names match or the server
                        // sent no name, the trimmed version code must differ from the installed
                        // one or the method returns. Example: installed 1.2/12 and server 1.2/12
                        // returns here, while server 1.2/13 continues.
                        if (null != resp && resp.getState() == 0) {
                            final AppInfo appInfo = resp.getData();
                            if (appInfo != null && !TextUtils.isEmpty(appInfo.getLoadUrl())) {
                                // 检测本地版本，判断是否需要更新
                                if (!TextUtils.isEmpty(appInfo.getVersionName()) && !appInfo.getVersionName()
                                        .trim()
                                        .equals(curVersion)) {
                                    // 如果versionName不一乐，则必须要更新
                                } else {
                                    // versionCode不一致	，也要更新
                                    if (!TextUtils.isEmpty(appInfo.getVersionCode()) && !appInfo.getVersionCode()
                                            .trim()
                                            .equals(String.valueOf(currentVersionCode))) {
                                    } else {
                                        return;
                                    }
                                }
                                // 需要更新App
                                if (isNewerVersionCode(appInfo.getVersionCode())) {
                                    new AlertDialogWrapper.Builder(MainActivity.this)
                                            .setTitle(getString(R.string.app_update))
                                            .setMessage(appInfo.getReleaseNote())
                                            .setPositiveButton(R.string.confirm, new DialogInterface
                                                    .OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // The download URL is opened with ACTION_VIEW in
                                                    // whichever app handles it.
                                                    Uri uri = Uri.parse(appInfo.getLoadUrl());
                                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(it);
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // A network or parse failure ends the check with no dialog and no message.
                    @Override
                    public void onError(Throwable e) {

                    }
                })
        );
    }

    private boolean isNewerVersionCode(String versionCode) {
        try {
            // The text is trimmed before parsing. Null or non-integer text such as "1.3" yields
            // false instead of throwing. Example: " 15 " with an installed code of 14 gives true.
            return versionCode != null && Integer.parseInt(versionCode.trim()) > currentVersionCode;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void locUser() {
        // The client is built only in the granted callback; if permission is refused, mLocClient
        // stays null and this activity never uploads a location.
        new RkPermission.Builder(MainActivity.this)
                .permissions(RkPermission.LOCATION_PERMISSION)
                .noPermissionMsg(getString(R.string.permission_location_refuse_tips))
                .rationaleMsg(getString(R.string.permission_location_rationale_tips))
                .prompt(false)
                .obtainPermissionCallback(new ObtainPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        myListener = new MyLocationListenner(MainActivity.this);
                        mLocClient = new LocationClient(getApplicationContext());
                        mLocClient.registerLocationListener(myListener);
                        LocationClientOption option = new LocationClientOption();
                        option.setIsNeedAddress(true);
                        option.setOpenGps(true);
                        // bd09ll coordinates are requested, which is why the listener converts
                        // them with bd09_To_Gps84 before upload.
                        option.setCoorType("bd09ll");
                        // A scan span of 600000 ms asks for a fix every ten minutes.
                        option.setScanSpan(600000);
                        mLocClient.setLocOption(option);
                        // Started immediately because onStart may already have run while the
                        // client was null.
                        mLocClient.start();
                    }
                })
                .obtain();
    }

    /**
     * Static and holding only a weak reference, so the location client keeping this listener does
     * not keep a destroyed activity alive. Each callback returns early once the activity has been
     * collected.
     */
    private static class MyLocationListenner implements BDLocationListener {

        private WeakReference<MainActivity> ref;

        MyLocationListenner(MainActivity mainActivity) {
            if (mainActivity != null) {
                ref = new WeakReference<>(mainActivity);
            }
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (ref == null) {
                return;
            }
            final MainActivity mainActivity = ref.get();
            if (mainActivity == null) {
                return;
            }
            // A fix with latitude or longitude of exactly 0.0 counts as failed and is dropped, and
            // the previous userGps is kept.
            if (location == null || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                return;
            }
            // userGps holds the converted WGS84 position, the raw bd09 latitude and longitude in
            // its gcj fields, the accuracy radius, and the city with every 市 removed. For example,
            // "杭州市" is stored as "杭州".
            mainActivity.userGps = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
            mainActivity.userGps.setRadius(location.getRadius());
            mainActivity.userGps.setGcjLat(location.getLatitude());
            mainActivity.userGps.setGcjLon(location.getLongitude());
            mainActivity.userGps.setCity(location.getCity() != null ? location.getCity().replace("市", "") : null);
            //  保存用户精确的地理位置
            mainActivity.uploadUserLocation(mainActivity.userGps);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * 上传用户的WGS84地理位置
     *
     * @param compatGps 用户位置
     */
    private void uploadUserLocation(Gps compatGps) {
        // Sends the WGS84 latitude and longitude as strings; the response and any error are
        // ignored.
        if (compatGps != null) {
            RKServices.getUserService()
                    .updateUserLocation(
                            MainActivity.this,
                            String.valueOf(compatGps.getWgLat()),
                            String.valueOf(compatGps.getWgLon())
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Response<ResponseBody> responseBodyResponse) {

                        }
                    });
        }
    }

    /**
     * 构造广播监听类
     */
    private class SDKReceiver extends BroadcastReceiver {
        /**
         * Only writes debug logs for the three actions registered in registerReceiver; the error
         * code reads as 0 when the extra is absent.
         */
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            Log.d("cyy", "action: " + s);
            if (s.equals("permission check error")) {
                Log.d("cyy", "key 验证出错! 错误码 :" + intent
                        .getIntExtra("error_code", 0) + " ; 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("permission check ok")) {
                Log.d("cyy", "key 验证成功! 功能可以正常使用");
            } else if (s.equals("network error")) {
                Log.d("cyy", "网络出错");
            }
        }
    }

    private class BtReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra reads as ERROR and matches no case. Only STATE_OFF acts,
                // so switching Bluetooth off while this receiver is registered brings up the
                // prompt.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        // 蓝牙开关关闭，弹出提示对话框
                        showOpenBtSwithDialog(context);
                        break;
                }
            }
        }
    }

    // 注册广播接收器
    private void registerReceiver() {
        // 百度SDK广播接收器
        IntentFilter iFilter = new IntentFilter();
        // These action strings must match exactly the ones SDKReceiver compares against.
        iFilter.addAction("permission check ok");
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);
        // 蓝牙开关的广播接收器
        IntentFilter pairingRequestFilter = new IntentFilter();
        pairingRequestFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btReceiver = new BtReceiver();
        registerReceiver(btReceiver, pairingRequestFilter);
    }

    /**
     * 检测蓝牙的开关
     */
    private void checkBtSwitchState() {
        // Checked once at creation; BtReceiver catches any later switch-off.
        if (!AndroidTools.isEnabledBluetooth()) {
            showOpenBtSwithDialog(this);
        }
    }

    /**
     * 使用三方库-极光推送设置别名
     */
    private void setJpushAlias() {
        // 先获取登录用户的信息
        RKServices.getUserService()
                .getLoginUser(MainActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onNext(User user) {
                        if (user != null) {
                            // The user's sub becomes the alias. When the service emits a null
                            // user, the literal "empty" is sent instead.
                            String loginUserName = String.valueOf(user.getSub());
                            jpushAliasSetHandler.sendMessage(
                                    jpushAliasSetHandler.obtainMessage(MSG_JPUSH_SET_ALIAS, loginUserName));
                        } else {
                            jpushAliasSetHandler.sendMessage(
                                    jpushAliasSetHandler.obtainMessage(
                                            MainActivity.MSG_JPUSH_SET_ALIAS, "empty"));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Created along with the activity on the thread that constructs it, with no explicit looper,
     * so setAlias runs on that thread.
     */
    private final Handler jpushAliasSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JPUSH_SET_ALIAS:
                    // The sequence argument is the current time in milliseconds cast to int, which
                    // wraps but still differs between calls made at different times.
                    JPushInterface.setAlias(getApplicationContext(),
                            (int) (System.currentTimeMillis()),
                            (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提示用户 蓝牙开关没有打开
     */
    private void showOpenBtSwithDialog(Context context) {
        // The context is either the activity or the one passed to BtReceiver. The positive button
        // starts the system request to enable Bluetooth with startActivity, not for a result, so
        // the outcome is not reported back here.
        new AlertDialogWrapper.Builder(context)
                .setTitle("温馨提示")
                .setMessage("请打开蓝牙开关")
                .setPositiveButton(R.string.open_ble, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(
                            new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                })
                .setNegativeButton(R.string.no_action, (dialog, which) -> dialog.dismiss())
                .show();
    }

}
