/*
 * Keeps process-wide state for the car app and sets up its SDKs at launch. Other code reaches that
 * state through static getters, which cast the context's application context to this class.
 * onCreate builds the Bluetooth client, and the client calls obtainAuthCode to get an auth code
 * for the selected device. That code comes from a Realm-cached AuthStatus record or, when none is
 * cached, from the server. Each auth result resets or raises the device record's fail count. When
 * the app goes to the background, Bluetooth work is cancelled and the foreground-switch flags are
 * raised.
 */
package com.fennonor.car;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalbetia.login.LoginSDK;
import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.AuthCodeResp;
import com.garvatec.ble.BleError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.toolbox.AuthCodeDeliverer;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.AuthStatus;
import com.fennonor.car.po.MapInfoCache;
import com.fennonor.car.utils.AndroidTools;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.CrashHandler;
import com.fennonor.car.utils.DrivingRecordRefresh;
import com.fennonor.car.utils.ForegroundCallbacks;
import com.fennonor.car.utils.UePreferenceUtils;

import io.realm.Realm;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WisdomFennonorApplication extends MultiDexApplication implements ForegroundCallbacks.Listener {

    /**
     * Volatile because it may be read off the main thread.
     */
    private volatile UeInfo currentUeInfo;
    /**
     * Created in onCreate, so getDrivingRecordRefresh returns null before that point.
     */
    private DrivingRecordRefresh drivingRecordRefresh;
    /**
     * Created in initBleSdk during onCreate; the lifecycle callbacks and getRkBluetoothClient
     * expect it to be non-null.
     */
    private RkBluetoothClient rkBluetoothClient;


    /**
     * Holds the one pending server request for an auth code, so a new request can cancel an older
     * one before it delivers.
     */
    private Subscription authCodeSubscription;


    /**
     * Stays null until setMapInfoCache is called; nothing in this class fills it.
     */
    private MapInfoCache mapInfoCache;


    private BadgeBus mBadgeBus;

    /**
     * 当前程序是不是刚从后台切换到前台。
     */
    public static volatile boolean isFromBackground = true;

    /**
     * SIM卡充值页面使用的前后台切换标记。
     */
    public static volatile boolean isFromBackgroundForSimRecharge = true;

    /**
     * Starts true and is not changed anywhere in this class.
     */
    public static volatile boolean showWelcomePage = true;


    /**
     * Unlike the other getters there is no null check, so the context must be non-null and its
     * application must be this class.
     */
    public static RkBluetoothClient getRkBluetoothClient(Context context) {
        return ((WisdomFennonorApplication) context.getApplicationContext()).rkBluetoothClient;
    }


    /**
     * Returns null for a null context or when no device has been selected yet.
     */
    public static UeInfo getCurrentUeInfo(Context context) {
        if (context == null) {
            return null;
        }
        return ((WisdomFennonorApplication) context.getApplicationContext()).currentUeInfo;
    }

    /**
     * Bluetooth tasks are cancelled only when switching between two devices with different
     * serials, so queued work for the old device does not run. Setting a first device, or clearing
     * to null, leaves tasks alone. The serial is then saved as the selected one, or an empty
     * string when cleared.
     */
    public static void setCurrentUeInfo(Context context, UeInfo ueInfo) {
        WisdomFennonorApplication application = (WisdomFennonorApplication) context.getApplicationContext();
        if (application.currentUeInfo != null && ueInfo != null && !application.currentUeInfo.getUeSn().equals(ueInfo.getUeSn())) {
            getRkBluetoothClient(context).cancelAllTask();
        }
        application.currentUeInfo = ueInfo;

        if (ueInfo != null) {
            UePreferenceUtils.saveSelectedUeSn(context, ueInfo.getUeSn());
        } else {
            UePreferenceUtils.saveSelectedUeSn(context, "");
        }
    }


    public static MapInfoCache getMapInfoCache(Context context) {
        if (context == null) {
            return null;
        }
        return ((WisdomFennonorApplication) context.getApplicationContext()).mapInfoCache;
    }

    public static void setMapInfoCache(Context context, MapInfoCache mapInfoCache) {
        ((WisdomFennonorApplication) context.getApplicationContext()).mapInfoCache = mapInfoCache;
    }

    /**
     * Has no null check, so a null context throws.
     */
    public static DrivingRecordRefresh getDrivingRecordRefresh(Context context) {

        return ((WisdomFennonorApplication) context.getApplicationContext()).drivingRecordRefresh;
    }

    public static BadgeBus getBadgeBus(Context context) {
        if (context == null) {
            return null;
        }

        return ((WisdomFennonorApplication) context.getApplicationContext()).mBadgeBus;
    }


    /**
     * Order matters: the crash handler is installed before any SDK setup. initBleSdk runs before
     * this object registers as a foreground listener, so onBecameBackground never sees a null
     * Bluetooth client. ForegroundCallbacks.init must precede ForegroundCallbacks.get.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.install(this);
        LoginSDK.initWeChat(AndroidTools.getMetaString(this, "WX_APP_ID"), AndroidTools.getMetaString(this, "WX_APP_SECRET"));
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        SDKInitializer.initialize(getApplicationContext());//百度地图sdk初始化
        drivingRecordRefresh = new DrivingRecordRefresh();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        RKServerApi.initAppConfit(this);
        initBleSdk();
        ForegroundCallbacks.init(this);
        ForegroundCallbacks.get(this).addListener(this);
        mBadgeBus = new BadgeBus(this);
        Utils.init(this);


        //======================语音合成=========================
        // 设置应用appid
        SpeechUtility.createUtility(WisdomFennonorApplication.this, "appid=" + "YOUR_APP_ID");
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise it
     * reports whether the active network is available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        else
            return false;
    }

    /**
     * Limits the client's task queue to one and only logs a failure to set it. Both device API
     * services get their auth codes from obtainAuthCode. Auth results are observed on the main
     * thread, and each Realm write is then moved to an AsyncTask. That task opens its own Realm
     * instance and closes it in finally, even if the transaction throws.
     */
    private void initBleSdk() {
        BleLog.setDEBUG(true);
        rkBluetoothClient = RkBluetoothClient.create(this);
        try {
            rkBluetoothClient.setQueueSize(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        rkBluetoothClient.getRk4103ApiService().setAuthCodeCreator(this::obtainAuthCode);
        rkBluetoothClient.getRk44xxApiService().setAuthCodeCreator(this::obtainAuthCode);


        rkBluetoothClient.observeAuthResult()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(authResult -> {
                    // A successful auth resets the fail count of the record whose mac address
                    // matches the connected device. If no record matches, an empty transaction is
                    // committed.
                    if (authResult.isSuccess()) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                Realm realm = Realm.getDefaultInstance();
                                try {
                                    realm.beginTransaction();
                                    AuthStatus authStatus = realm.where(AuthStatus.class)
                                            .equalTo("macAddress", authResult.getConnectedDeviceAddress()).findFirst();
                                    if (authStatus != null) {
                                        authStatus.setFailCount(0);
                                    }
                                    realm.commitTransaction();
                                } finally {
                                    realm.close();
                                }
                                return null;
                            }
                        }.execute();
                    } else {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                Realm realm = Realm.getDefaultInstance();
                                try {
                                    realm.beginTransaction();
                                    AuthStatus authStatus = realm.where(AuthStatus.class)
                                            .equalTo("macAddress", authResult.getConnectedDeviceAddress()).findFirst();
                                    if (authStatus != null) {
                                        // When a failed auth finds the count already at 16 or more
                                        // and a network is up, the record is deleted, so a later
                                        // obtainAuthCode finds none and fetches a fresh code from
                                        // the server. Otherwise the count goes up by one. For
                                        // example, a count of 16 with a network deletes the
                                        // record, while 16 offline becomes 17.
                                        if (authStatus.getFailCount() >= 16 && isNetworkAvailable()) {
                                            authStatus.deleteFromRealm();
                                        } else {
                                            authStatus.setFailCount(authStatus.getFailCount() + 1);//失败次数加1
                                        }
                                    }
                                    realm.commitTransaction();
                                } finally {
                                    realm.close();
                                }
                                return null;
                            }
                        }.execute();
                    }


                });
    }

    /**
     * Reads currentUeInfo once into a local, so a device switch during the request cannot mix two
     * devices. A cached code is delivered at once. Otherwise the server is queried on an io
     * thread, and immediate() runs the callbacks on that same thread. A state of 0 with data saves
     * a new record with a fail count of 0 and then delivers the code; any other reply delivers an
     * error. The second argument passed to postAuthCode is always 0.
     */
    public void obtainAuthCode(AuthCodeDeliverer callBack) {
        final UeInfo ueInfo = currentUeInfo;
        AuthStatus authStatus = RealmManager.queryAuthStatus(ueInfo.getMac2());
        if (authStatus == null || TextUtils.isEmpty(authStatus.getAuthCodeStr())) {
            // Cancels the previous request so that only the latest one can call back.
            if (authCodeSubscription != null && !authCodeSubscription.isUnsubscribed()) {
                authCodeSubscription.unsubscribe();
            }
            authCodeSubscription = RKServices.getUeService()
                    .getAuthorizeCode(this, ueInfo.getUeSn())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.immediate())
                    .subscribe(new Subscriber<AuthCodeResp>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // An UnLoginError delivers nothing to the callback, so the caller
                            // receives neither a code nor an error.
                            if (!(e instanceof UnLoginError)) {
                                callBack.postAuthCode(null, 0, new BleError(e));
                            }
                        }

                        @Override
                        public void onNext(AuthCodeResp authCodeResp) {
                            if (authCodeResp != null && authCodeResp.getState() == 0 && authCodeResp.getData() != null) {
                                AuthStatus authStatus = new AuthStatus();
                                authStatus.setMacAddress(ueInfo.getMac2());
                                authStatus.setAuthCodeStr(authCodeResp.getData().getCode());
                                authStatus.setFailCount(0);
                                RealmManager.saveOrUpdateAuthStatus(authStatus);
                                callBack.postAuthCode(authCodeResp.getData().getCode(), 0, null);
                            } else {
                                callBack.postAuthCode(null, 0, new BleError("获取鉴权码失败！"));
                            }
                        }
                    });
        } else {
            callBack.postAuthCode(authStatus.getAuthCodeStr(), 0, null);
        }

    }

    /**
     * Sets the push alias to the logged-in user's sub as a string, or to "empty" when the user is
     * null. Errors are ignored. The sequence number is the current time in milliseconds cast to
     * int, so it is truncated to the low 32 bits.
     */
    public void setJpushAlias() {
        RKServices.getUserService()
                .getLoginUser(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(User user) {
                        if (user != null) {
                            String alias = String.valueOf(user.getSub());
                            JPushInterface.setAlias(getApplicationContext(), (int) System.currentTimeMillis(), alias);
                        } else JPushInterface.setAlias(getApplicationContext(), (int) System.currentTimeMillis(), "empty");
                    }
                });
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        rkBluetoothClient.cancelAllTask();
        rkBluetoothClient.disconnect();
    }


    @Override
    public void onBecameForeground() {
    }

    /**
     * Dropping the Bluetooth connection here means the next foreground use must reconnect. Both
     * flags are set true here and are never cleared in this class.
     */
    @Override
    public void onBecameBackground() {
        rkBluetoothClient.cancelAllTask();
        rkBluetoothClient.disconnect();
        isFromBackground = true;
        isFromBackgroundForSimRecharge = true;
    }

}
