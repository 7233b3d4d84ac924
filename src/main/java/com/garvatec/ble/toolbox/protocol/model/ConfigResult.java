/*
 * Only bytes 0, 1 and 3 are mapped; byte 2, the length, is skipped because no field names position
 * 2.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Reply to a parameter write or a control command: the frame
 * [flag][code][length][result], result 0 meaning success.
 */
public class ConfigResult {

    @RkField(position = 0, length = 1)
    private int flag;

    @RkField(position = 1, length = 1)
    private int code;

    /** 0 成功，其他失败 */
    @RkField(position = 3, length = 1)
    private int result;

    /**
     * Success means result equals 0, so an instance whose result was never filled also reads as
     * success, since an int field starts at 0.
     */
    public boolean isSuccess() {
        return result == 0;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
