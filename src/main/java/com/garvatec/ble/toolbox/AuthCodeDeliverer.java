package com.garvatec.ble.toolbox;

import com.garvatec.ble.BleError;

/**
 * Takes the auth code from an AuthCodeCreator, from any thread: the code (and an MTU to ask
 * for, 0 for none), or the error that kept it from being had.
 */
public interface AuthCodeDeliverer {

    void postAuthCode(String authCode, int mtu, BleError error);
}
