/*
 * Shows a message center with three rows (alarm, fault, system). Each row shows the content of the
 * first matching message in the list and a time string built by Common.getPublishTimeString. Each
 * resume and each pull-to-refresh runs loadMsg, which reads cached messages and fills the rows on
 * the main thread, then asks the server on an io thread and fills the rows again from that reply.
 * getMsgByType splits the one message list into the three rows by message type. Tapping a row
 * opens the matching detail activity with its request code.
 */
package com.fennonor.car.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.dalbetia.rkserverapi.model.MsgBean;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.fennonor.car.R;
import com.fennonor.car.activity.AlarmMsgActivity;
import com.fennonor.car.activity.FaultMsgActivity;
import com.fennonor.car.activity.SystemMsgActivity;
import com.fennonor.car.content.MessageType;
import com.fennonor.car.model.PushMessage;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 消息分类
 */

public class MessageCategoryFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.alarmMsgLayout)
    RelativeLayout alarmMsgLayout;
    @BindView(R.id.faultMsgLayout)
    RelativeLayout faultMsgLayout;
    @BindView(R.id.sysMsgLayout)
    RelativeLayout sysMsgLayout;
    @BindView(R.id.alarmSubTitle)
    TextView alarmSubTitle;
    @BindView(R.id.alarmTime)
    TextView alarmTime;
    @BindView(R.id.faultSubTitle)
    TextView faultSubTitle;
    @BindView(R.id.faultTime)
    TextView faultTime;
    @BindView(R.id.sysSubTitle)
    TextView sysSubTitle;
    @BindView(R.id.sysTime)
    TextView sysTime;

    /**
     * Pattern that every createTime must match. SimpleDateFormat is not thread-safe, but it is
     * only used inside the map step and onNext, both of which loadMsg moves onto the main thread.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_category, container, false);

        ButterKnife.bind(this, view);

        initToolbar(toolbar);
        setToolbar(toolbar);
        setToolbarTitle("消息中心");
        alarmMsgLayout.setOnClickListener(this);
        faultMsgLayout.setOnClickListener(this);
        sysMsgLayout.setOnClickListener(this);

        ptrLayout.setColorSchemeResources(R.color.gplus_color_1);
        // Pull-to-refresh and onResume share loadMsg, so each one adds a new subscription through
        // addSub.
        ptrLayout.setOnRefreshListener(this::loadMsg);

        // Writes 0 under the "MSG" key each time the view is created, before any message is
        // loaded.
        PreferenceUtils.setPrefInt(getContext(), "MSG", 0);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMsg();
    }

    @Override
    public void onClick(View v) {
        // No onActivityResult is handled here. The rows are reloaded on return because the
        // fragment resumes and onResume calls loadMsg.
        switch (v.getId()) {
            case R.id.alarmMsgLayout:
                startActivityForResult(new Intent(getActivity(), AlarmMsgActivity.class), AlarmMsgActivity.ALARM_MSG_REQUEST_CODE);
                break;
            case R.id.faultMsgLayout:
                startActivityForResult(new Intent(getActivity(), FaultMsgActivity.class), FaultMsgActivity.FAULT_MSG_REQUEST_CODE);
                break;
            case R.id.sysMsgLayout:
                startActivityForResult(new Intent(getActivity(), SystemMsgActivity.class), SystemMsgActivity.SYS_MSG_REQUEST_CODE);
                break;
        }
    }

    /**
     * Replaces the navigation icon with a back arrow that finishes the host activity. A null
     * toolbar is skipped.
     */
    protected void setToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            });
        }
    }

    /**
     * Makes two requests in sequence: first DataSource.CACHE, then DataSource.SERVER. The first
     * reply is only displayed, and its Boolean result is thrown away by flatMap, which starts the
     * server request.
     */
    private void loadMsg() {
        addSub(RKServices.getUserService().getMessage(getActivity(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((MsgResp resp) -> {
                    // Both branches return true, so the server request still runs after a failed
                    // or null cache reply. In that case the cache failure also shows a toast.
                    if (resp == null || resp.getState() != 0) {
                        if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                        return true;
                    } else {
                        List<MsgBean> list = resp.getData5();
                        // A null or empty list leaves every row showing its earlier text.
                        if (list != null && list.size() > 0) {
                            showAlarmMsg(list);
                            showFaultMsg(list);
                            showSystemMsg(list);
                        }
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<MsgResp>>() {
                    @Override
                    public Observable<MsgResp> call(Boolean aBoolean) {
                        return RKServices.getUserService().getMessage(getActivity(), DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MsgResp>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted and onError both stop the refresh spinner. So does onNext,
                        // so the spinner never stays on after the server reply.
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ptrLayout.setRefreshing(false);
                        ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(MsgResp resp) {
                        ptrLayout.setRefreshing(false);
                        if (resp == null || resp.getState() != 0) {
                            if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtil.showInfoToast(getActivity(), resp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            List<MsgBean> list = resp.getData5();
                            if (list != null && list.size() > 0) {
                                showAlarmMsg(list);
                                showFaultMsg(list);
                                showSystemMsg(list);
                            }
                        }
                    }
                }));
    }

    /**
     * Uses the first alarm-type message in list order. Content is set before the time is parsed,
     * so a createTime that does not match the pattern updates the text but keeps the old time.
     * showFaultMsg and showSystemMsg follow the same steps for their rows.
     */
    private void showAlarmMsg(List<MsgBean> data) {
        //告警消息
        List<MsgBean> tmp = getMsgByType(MessageType.ALARM, data);
        if (tmp != null && tmp.size() > 0) {
            MsgBean msg = tmp.get(0);
            alarmSubTitle.setText(msg.getContent());
            try {
                alarmTime.setText(Common.getPublishTimeString(dateFormat.parse(msg.getCreateTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void showFaultMsg(List<MsgBean> data) {
        //故障消息
        List<MsgBean> tmp = getMsgByType(MessageType.FAULT, data);
        if (tmp != null && tmp.size() > 0) {
            MsgBean msg = tmp.get(0);
            faultSubTitle.setText(msg.getContent());
            try {
                faultTime.setText(Common.getPublishTimeString(dateFormat.parse(msg.getCreateTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void showSystemMsg(List<MsgBean> data) {
        //系统消息
        List<MsgBean> tmp = getMsgByType(MessageType.SYSTEM, data);
        if (tmp != null && tmp.size() > 0) {
            MsgBean msg = tmp.get(0);
            sysSubTitle.setText(msg.getContent());
            try {
                sysTime.setText(Common.getPublishTimeString(dateFormat.parse(msg.getCreateTime())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the input order and copies matches into a new list. For example, [notice, fault,
     * shock] with ALARM yields [shock]. A null or empty input is returned as is, so null stays
     * null. A message whose type matches none of the seven values below appears in no row.
     */
    private List<MsgBean> getMsgByType(MessageType type, List<MsgBean> msgData) {
        if (msgData != null && msgData.size() > 0) {
            List<MsgBean> tmp = new ArrayList<MsgBean>();
            for (MsgBean msg : msgData) {
                switch (type) {
                    case ALARM:
                        // The alarm row collects four push types: TYPE_SHOCK, TYPE_BOUNDS_OUT,
                        // TYPE_LOW_POWER and TYPE_ELEC_DIS. Fault and system each take one type.
                        if (msg.getMessageType() == PushMessage.TYPE_SHOCK.getValue()
                                || msg.getMessageType() == PushMessage.TYPE_BOUNDS_OUT.getValue()
                                || msg.getMessageType() == PushMessage.TYPE_LOW_POWER.getValue()
                                || msg.getMessageType() == PushMessage.TYPE_ELEC_DIS.getValue()) {
                            tmp.add(msg);
                        }
                        break;
                    case FAULT:
                        if (msg.getMessageType() == PushMessage.TYPE_FAULT.getValue()) {
                            tmp.add(msg);
                        }
                        break;
                    case SYSTEM:
                        if (msg.getMessageType() == PushMessage.TYPE_NOTICE.getValue()) {
                            tmp.add(msg);
                        }
                        break;
                }
            }
            return tmp;
        } else
            return msgData;
    }

}
