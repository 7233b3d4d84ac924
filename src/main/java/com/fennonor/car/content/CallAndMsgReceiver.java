/*
 * Turns phone events into prompt settings on the current Bluetooth device. An incoming SMS
 * switches the message prompt on and, five seconds later, off again. Call-state changes switch the
 * call prompt on while ringing and clear it when idle. Every command goes through
 * Rk4103ApiService.setCallAndMsgParameter for the device given by the current UeInfo's getMac2().
 * Each runs on the io scheduler and reports back on the main thread, where results and errors are
 * ignored. Nothing is sent when no current UeInfo exists.
 */
package com.fennonor.car.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalbetia.rkserverapi.model.UeInfo;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.fennonor.car.WisdomFennonorApplication;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Any action other than SMS_RECEIVED_ACTION is handled as a call-state change, so the action
 * filter this receiver is registered with decides which broadcasts reach the call branch.
 */
public class CallAndMsgReceiver extends BroadcastReceiver {
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Returning early here means no SMS or call event is forwarded while no device is current;
        // the Bluetooth service is only fetched after this check passes.
        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(context);
        if (ueInfo == null) return;
        final Rk4103ApiService rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(context).getRk4103ApiService();
        if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {//监听短信息到来
            CallAndMsgParameter callAndMsgParameter = new CallAndMsgParameter();
            // An SMS sets callPrompt 0 together with msgPrompt 1, so it also turns off a call
            // prompt left on by a ringing phone.
            callAndMsgParameter.setCallPrompt(0);
            callAndMsgParameter.setMsgPrompt(1);
            rk4103ApiService
                    .setCallAndMsgParameter(ueInfo.getMac2(), callAndMsgParameter).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ConfigResult>() {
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
            //间隔5秒之后关掉
            Handler handler = new Handler();
            // The Handler is bound to the Looper of the thread running onReceive, and the delayed
            // Runnable reuses the captured ueInfo and service. Each SMS schedules its own off
            // command: SMS at 0 s and 3 s send on at 0 s and 3 s and off at 5 s and 8 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both prompts set to 0 is the off state, the same values the idle call branch
                    // sends.
                    CallAndMsgParameter callAndMsgParameter = new CallAndMsgParameter();
                    callAndMsgParameter.setCallPrompt(0);
                    callAndMsgParameter.setMsgPrompt(0);
                    rk4103ApiService
                            .setCallAndMsgParameter(ueInfo.getMac2(), callAndMsgParameter).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ConfigResult>() {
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
            }, 5000);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getCallState reads the phone's state at the moment of handling rather than a value
            // carried by the intent.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    CallAndMsgParameter callAndMsgParameter = new CallAndMsgParameter();
                    // Ringing sends callPrompt 1 with msgPrompt 0, which also turns off a message
                    // prompt still showing from a recent SMS.
                    callAndMsgParameter.setCallPrompt(1);
                    callAndMsgParameter.setMsgPrompt(0);
                    rk4103ApiService
                            .setCallAndMsgParameter(ueInfo.getMac2(), callAndMsgParameter).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ConfigResult>() {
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
                    break;
                // Answering sends nothing, so the call prompt set while ringing stays on until the
                // state returns to idle.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("cyy", "CALL_STATE_OFFHOOK");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    CallAndMsgParameter callAndMsgParameter2 = new CallAndMsgParameter();
                    // Idle clears both prompts, ending the call prompt after a call ends or a
                    // ringing call stops without being answered.
                    callAndMsgParameter2.setCallPrompt(0);
                    callAndMsgParameter2.setMsgPrompt(0);
                    rk4103ApiService
                            .setCallAndMsgParameter(ueInfo.getMac2(), callAndMsgParameter2).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ConfigResult>() {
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
                    break;

            }
        }
    }
}
