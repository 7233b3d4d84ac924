/*
 * Holds the string codes for online ("0") and offline ("1") status.
 */
package com.fennonor.car.utils;

public class OnLineStatus {

    /**
     * 在线
     */
    public static final String ON_LINE = "0";

    /**
     * 离线
     */
    public static final String OFF_LINE = "1";


}
