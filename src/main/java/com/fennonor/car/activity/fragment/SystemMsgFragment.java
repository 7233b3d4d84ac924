/*
 * Shows the message list with the inherited message type set to SYSTEM, and resets the stored
 * "MSG" preference to 0 each time its view is created.
 */
package com.fennonor.car.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.fennonor.car.content.MessageType;

public class SystemMsgFragment extends MessageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageType = MessageType.SYSTEM;
        PreferenceUtils.setPrefInt(getContext(), "MSG", 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
