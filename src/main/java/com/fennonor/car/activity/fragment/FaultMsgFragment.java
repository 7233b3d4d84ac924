/*
 * Sets the inherited message type to FAULT and writes 0 to the integer preference under "MSG",
 * both before MessageFragment builds the view, so the superclass already sees them when it runs.
 */
package com.fennonor.car.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.fennonor.car.content.MessageType;

public class FaultMsgFragment extends MessageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.messageType = MessageType.FAULT;
        PreferenceUtils.setPrefInt(getContext(), "MSG", 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
