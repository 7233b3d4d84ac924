/*
 * Handles push-service broadcasts by dispatching on the intent action. Registration,
 * custom-message, rich-push and connection broadcasts are only logged. A received notification
 * reloads messages from the server, sets the MSG preference, posts a REFRESH_MESSAGE event and,
 * when speech is enabled, reads the notification content aloud through playText. An opened
 * notification starts UserMsgActivity once getLoginUser delivers a user. printBundle formats every
 * extra for the log line written on each broadcast.
 */
package com.fennonor.car.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.GsonTools;
import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.fennonor.car.activity.UserMsgActivity;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.PushMsg;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs for every broadcast before the action is checked, so how it reads each
        // extra key affects all branches.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // loadMsgFromServer returns at once and the request completes later, so the event
            // below is posted before any server response arrives.
            loadMsgFromServer(context);
            // The MSG preference is written before the event is posted, so a subscriber reading it
            // while handling REFRESH_MESSAGE sees 1.
            PreferenceUtils.setPrefInt(context, "MSG", 1);
            EventBus.getDefault().post(new MessageEvent("REFRESH_MESSAGE", 1));
            // The EXTRA string is parsed as JSON into PushMsg; the speech step is skipped when
            // this yields null or a message with empty content.
            PushMsg pushMsg = GsonTools.jsonToBean(bundle.getString("cn.jpush.android.EXTRA"), PushMsg.class);
            // IS_OPEN_SPEECH defaults to false, so nothing is spoken until that preference has
            // been stored as true.
            boolean isOpen = PreferenceUtils.getPrefBoolean(context, "IS_OPEN_SPEECH", false);
            if (isOpen && pushMsg != null && !TextUtils.isEmpty(pushMsg.getContent())) {
                // Full-width parentheses are removed but their contents kept, so 电量低（20%） is
                // spoken as 电量低20%.
                String content = pushMsg.getContent().replace("（", "").replace("）", "");
                playText(context, content);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // The activity is started only when onNext delivers a non-null user; an error or an
            // empty stream opens nothing.
            RKServices.getUserService().getLoginUser(context).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<User>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(User user) {
                            //登录过
                            if (user != null) {
                                Intent intent = new Intent(context, UserMsgActivity.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    });

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Each key is read with the getter for its expected type: NOTIFICATION_ID as int,
        // CONNECTION_CHANGE as boolean, and EXTRA as JSON expanded into one line per inner key.
        // All other keys are read as strings, and Bundle.getString gives null for values of
        // another type.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds no line; it is reported by a separate info log instead.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    // For EXTRA {"a":1,"b":"x"} this appends two lines after the outer key, [a -
                    // 1] and [b - x], in the order json.keys() returns.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed EXTRA adds nothing for that key, and the loop goes on with the
                    // remaining keys.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Requests messages with DataSource.SERVER; the subscriber discards both the response and any
     * error, so the caller gets no result or failure from this method.
     */
    private void loadMsgFromServer(final Context context) {
        //加载消息
        RKServices.getUserService().getMessage(context, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MsgResp msgPusherServerResp) {
                    }
                });
    }

    private void playText(Context context, String msg) {
        // A new synthesizer is created for each text spoken, with no init listener, and configured
        // by the parameters set below.
        SpeechSynthesizer mTts = SpeechSynthesizer.createSynthesizer(context, null);
        mTts.setParameter("params", null);
        //设置引擎为云端
        mTts.setParameter("engine_type", "cloud");
        //设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置语速
        mTts.setParameter("speed", "50");
        //设置音调
        mTts.setParameter("pitch", "50");
        //设置音量
        mTts.setParameter("volume", "100");
        //设置播放器音频流类别
        mTts.setParameter("stream_type", "3");
        //设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");
        // All listener callbacks are empty, so progress and completion are not tracked; only the
        // return code of startSpeaking is checked.
        int code = mTts.startSpeaking(msg, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {

            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }
        });

        // A non-zero code means speaking did not start; one code gets its own toast text, and
        // every other code is shown with its number.
        if (code != 0) {
            //语音组件未安装则提示
            if (code == 21001) {
                Toast.makeText(context, "语音组件未安装", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "语音合成失败,错误码: " + code, Toast.LENGTH_LONG).show();
            }
        }
    }
}
