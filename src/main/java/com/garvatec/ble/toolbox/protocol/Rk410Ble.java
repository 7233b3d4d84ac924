/*
 * Adapts the generic BasicBle link to this device family by filling in three hooks:
 * authentication, the characteristics whose notifications are used, and a filter that decides
 * whether an incoming value answers the current request. Authentication results go out on
 * authResultSubject, which RkBluetoothClient exposes to apps. The code reads and writes inherited
 * state (connectionObservable, request, throwable). dealAuth reports completion by releasing the
 * semaphore it is given, and the response filter depends on the characteristic that
 * request.getTarget() names.
 */
package com.garvatec.ble.toolbox.protocol;

import android.content.Context;

import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleUtil;
import com.garvatec.ble.IllegalAuthCodeError;
import com.garvatec.ble.UeAuthCode;
import com.garvatec.ble.toolbox.BasicBle;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.UUID;
import java.util.concurrent.Semaphore;

import rx.Observable;
import rx.subjects.PublishSubject;

public class Rk410Ble extends BasicBle {

    /**
     * 鉴权结果
     */
    private final PublishSubject<AuthResult> authResultSubject = PublishSubject.create();

    /**
     * All connection setup is left to BasicBle.
     */
    public Rk410Ble(Context context) {
        super(context);
    }

    /**
     * Authenticates by subscribing to the auth-code characteristic's notifications and writing the
     * decoded code to it. Every path publishes an AuthResult and releases the semaphore, so a
     * caller waiting on it is never left blocked. Those paths are a reply, a notification setup
     * or write failure, and an auth code that cannot be decoded.
     */
    @Override
    protected void dealAuth(String authCode, int mtu, Semaphore semaphore) {
        try {
            // Decoding runs before any BLE work, so a code that cannot be decoded goes straight to
            // the catch below with no notification setup or write.
            final byte[] authCodeData = UeAuthCode.getAuthCode(authCode);
            // The write is only sent once the notifications are subscribed (merge subscribes them
            // first), so the reply comes in on a notification already being listened to. The
            // outcome is taken from the first such notification; a failed write is reported as an error.
            connectionObservable
                    .flatMap(connection -> connection.setupNotification(UUID.fromString(CGGattAttributes.SPIRIT_AUTH_CODE)))
                    .flatMap(notificationObservable -> Observable.merge(notificationObservable, connectionObservable
                            .flatMap(rxBleConnection -> rxBleConnection.writeCharacteristic(
                                    UUID.fromString(CGGattAttributes.SPIRIT_AUTH_CODE), authCodeData))
                            .ignoreElements()))
                    .take(1)
                    .subscribe(bytes -> {
                        // Stays null if conversion throws; converter exceptions are only printed,
                        // and the null check below handles that case.
                        AuthResult result = null;
                        try {
                            result = RkFieldConverter.bytes2entity(new AuthResult(), bytes);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                        }
                        // A reply that could not be converted becomes an error result built from
                        // the target's MAC address and the code's bytes.
                        if (result == null) {
                            result = AuthResult.error(BleUtil.getMacAddress(request.getTarget()), authCode.getBytes());
                        }
                        // Only a failed result sets throwable; a successful one leaves throwable
                        // as it was.
                        if (!result.isSuccess()) {
                            throwable = new AuthFailureError(result.getResultDesc());
                        }
                        // Code and device address are set on every result, including the fallback
                        // error, so a subscriber can tell which device and code it concerns.
                        result.setAuthCodeStr(authCode);
                        result.setAuthCode(authCode.getBytes());
                        result.setConnectedDeviceAddress(BleUtil.getMacAddress(request.getTarget()));
                        // onNext reaches current subscribers at once, on this thread, so they see
                        // the result before the semaphore wakes the waiting caller.
                        authResultSubject.onNext(result);
                        semaphore.release();
                    }, e -> {
                        // Notification setup or the auth-code write failed, so no reply can be read.
                        // An error result is published and the semaphore released.
                        throwable = new AuthFailureError("\u6ce8\u518c\u9274\u6743\u901a\u77e5\u5931\u8d25", e);
                        AuthResult result = AuthResult.error(BleUtil.getMacAddress(request.getTarget()), authCode.getBytes());
                        result.setAuthCode(authCode.getBytes());
                        result.setConnectedDeviceAddress(BleUtil.getMacAddress(request.getTarget()));
                        authResultSubject.onNext(result);
                        semaphore.release();
                    });
        } catch (IllegalAuthCodeError illegalAuthCodeError) {
            // Same publish-then-release sequence as the error handler, with the decode failure
            // kept as the cause.
            throwable = new AuthFailureError("\u89e3\u5bc6\u9274\u6743\u7801\u5931\u8d25", illegalAuthCodeError);
            AuthResult result = AuthResult.error(BleUtil.getMacAddress(request.getTarget()), authCode.getBytes());
            result.setAuthCode(authCode.getBytes());
            result.setConnectedDeviceAddress(BleUtil.getMacAddress(request.getTarget()));
            authResultSubject.onNext(result);
            semaphore.release();
        }
    }

    @Override
    protected String[] notificationUUIDs() {
        // Every characteristic that effectiveResponse accepts as a NOTIFICATION is listed here;
        // SPIRIT_SYNCDATA is not, because its answer is accepted as a READ.
        return new String[]{
                CGGattAttributes.SPIRIT_FAULTDATA,
                CGGattAttributes.SPIRIT_WRT_PARAM,
                CGGattAttributes.SPIRIT_PARAM_RST,
                CGGattAttributes.SPIRIT_KEYFUNC,
                CGGattAttributes.SPIRIT_UEUPGRADE,
                CGGattAttributes.SPIRIT_UEUPGRADE_DATA
        };
    }

    /**
     * The branch is chosen by the characteristic the current request targets, and the incoming
     * uuid and value type must then match. For example, a request aimed at SPIRIT_WRT_PARAM
     * accepts a notification from either SPIRIT_WRT_PARAM or SPIRIT_PARAM_RST.
     */
    @Override
    protected boolean effectiveResponse(String uuid, int dataValue, byte[] data) {
        if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
            return uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA) && dataValue == BleResponse.READ;
        } else if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
            // Null fault data and fault data shorter than 6 bytes are rejected, so a 4-byte
            // notification does not count as the answer.
            return (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA) && dataValue == BleResponse.NOTIFICATION && (data != null && data.length >= 6));
        } else if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
            return ((uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM) || uuid.equals(CGGattAttributes.SPIRIT_PARAM_RST)) && dataValue == BleResponse.NOTIFICATION);
        } else if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_KEYFUNC)) {
            return uuid.equals(CGGattAttributes.SPIRIT_KEYFUNC) && dataValue == BleResponse.NOTIFICATION;
        } else if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_UEUPGRADE)) {
            return uuid.equals(CGGattAttributes.SPIRIT_UEUPGRADE) && dataValue == BleResponse.NOTIFICATION;
        } else if (BleUtil.getCharacteristic(request.getTarget()).equals(CGGattAttributes.SPIRIT_UEUPGRADE_DATA)) {
            // Upgrade data frames are answered by a write result, not by a notification.
            return uuid.equals(CGGattAttributes.SPIRIT_UEUPGRADE_DATA) && dataValue == BleResponse.WRITE;
        }
        // A request aimed at any other characteristic never gets an effective response from this
        // filter.
        return false;
    }

    public PublishSubject<AuthResult> getAuthResultSubject() {
        return authResultSubject;
    }
}
