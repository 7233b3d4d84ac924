package com.garvatec.ble;

import com.garvatec.ble.toolbox.AuthCodeDeliverer;

/**
 * Supplies the auth code for the vehicle being connected, now or later, through the deliverer.
 */
public interface AuthCodeCreator {

    void createAuthCode(AuthCodeDeliverer deliverer);
}
