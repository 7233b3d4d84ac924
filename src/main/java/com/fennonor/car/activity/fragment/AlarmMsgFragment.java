/*
 * Message list fragment fixed to the alarm message type, which resets the "MSG" preference to 0
 * each time its view is created.
 */
package com.fennonor.car.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.fennonor.car.content.MessageType;

public class AlarmMsgFragment extends MessageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before delegating so that super.onCreateView runs with the alarm type already in
        // place.
        messageType = MessageType.ALARM;
        PreferenceUtils.setPrefInt(getContext(), "MSG", 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
