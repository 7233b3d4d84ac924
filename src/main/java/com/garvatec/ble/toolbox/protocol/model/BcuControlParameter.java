/*
 * Carries a two-byte BCU control command: byte 0 picks the control type and byte 1 the
 * charge/discharge mode, per the field annotations and comments. Both are stored as ints with no
 * range check, and toString prints them raw.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class BcuControlParameter {

    /**
     * 0:释功控制
     * 1: 放电控制
     * 2：充电控制
     * 3： 强制储能
     * 4：睡眠控制
     * 5：校准控制
     */
    @RkField(position = 0, length = 1)
    private int type;

    /**
     * 0:充电&放电,
     * 1:充电,
     * 2:放电,
     * 3:关闭
     */
    @RkField(position = 1, length = 1)
    private int orgs;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrgs() {
        return orgs;
    }

    public void setOrgs(int orgs) {
        this.orgs = orgs;
    }

    @Override
    public String toString() {
        return "BcuControlParameter{" +
                "type=" + type +
                ", orgs=" + orgs +
                '}';
    }
}
