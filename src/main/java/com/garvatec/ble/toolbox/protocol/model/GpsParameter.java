package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;
import com.garvatec.upgrade.utils.BCDDecode;

/**
 * Positioning service status and the IMEI of the gateway: [status][2 zero bytes][8 BCD IMEI
 * bytes][reserved], as ParamUtils.getGpsStatusParamsBytes writes it.
 */
public class GpsParameter {

    /** 0 关闭，1 开启 */
    @RkField(position = 0, length = 1)
    private int serviceStatus;

    @RkField(position = 3, length = 8)
    private byte[] imei;

    public String getImeiStr() {
        return BCDDecode.bcdIMEIToString(imei);
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public byte[] getImei() {
        return imei;
    }

    public void setImei(byte[] imei) {
        this.imei = imei;
    }
}
