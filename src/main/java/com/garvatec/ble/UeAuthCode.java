package com.garvatec.ble;

/**
 * The auth code is issued by the server as hex text; the device expects its bytes, written as
 * they are to the auth-code characteristic.
 */
public class UeAuthCode {

    public static byte[] getAuthCode(String authCode) throws IllegalAuthCodeError {
        if (authCode == null || authCode.isEmpty()) {
            throw new IllegalAuthCodeError("empty auth code");
        }
        try {
            return HexString.hexToBytes(authCode);
        } catch (IllegalArgumentException e) {
            throw new IllegalAuthCodeError(e.getMessage());
        }
    }
}
