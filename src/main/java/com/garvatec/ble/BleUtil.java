package com.garvatec.ble;

/**
 * A request's target is one string "mac|service|characteristic"; '|' never occurs in a MAC or a
 * UUID, so each part comes back exactly as given.
 */
public class BleUtil {

    private static final String SEPARATOR = "|";

    public static String createTarget(String macAddress, String service, String characteristic) {
        return macAddress + SEPARATOR + service + SEPARATOR + characteristic;
    }

    public static String getMacAddress(String target) {
        return part(target, 0);
    }

    public static String getService(String target) {
        return part(target, 1);
    }

    public static String getCharacteristic(String target) {
        return part(target, 2);
    }

    private static String part(String target, int index) {
        return target.split("\\|", -1)[index];
    }
}
