/*
 * Stand-in for the bike's Bluetooth controller (a device). It sits behind Robolectric's
 * Bluetooth shadows: install(mac) makes the device with that MAC answer a GATT connection with
 * the controller's service, and the controller then answers the auth write, status and fault
 * reads, key commands and parameter frames from a small state of its own (the status frame's
 * voltage, charge and health too, in the units the app reads), in the frames of the library's own
 * RkFieldConverter and BleParamUtils.
 */
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.garvatec.ble.BleParamUtils;
import com.garvatec.ble.HexString;
import com.garvatec.ble.IllegalAuthCodeError;
import com.garvatec.ble.UeAuthCode;
import com.garvatec.ble.toolbox.protocol.CGGattAttributes;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUPDParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.upgrade.utils.ParamUtils;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BikeController {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FIRMWARE_VERSION_CODE = 0xF1;
    private static final int CLEAR_TOTAL_MILES_CODE = 25;
    private static final int GATEWAY_STATUS_CODE = 21;
    private static final String GATEWAY_IMEI = "860000000000001";
    private static final int BCU_PARAMETER_CODE = 27;
    private static final int BCU_PD_CODE = 28;

    private final String mac;
    private final String authCode;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bike-controller");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, byte[]> parameters = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<Integer, byte[]> firmwareVersions = new HashMap<>();

    // state
    private volatile boolean locked = true;
    private volatile boolean powered;
    private volatile boolean seatBoxOpen;
    private volatile int mileage = 12345;
    private volatile int voltage = 4800;
    private volatile int capacity = 80;
    private volatile int soh = 100;
    private final RK4103Fault faults = new RK4103Fault();
    private final RK44xxBCUPDParameter powerData = new RK44xxBCUPDParameter();
    private volatile boolean authenticated;
    private volatile int keyCommands;

    private BluetoothGatt gatt;
    private BluetoothGattService service;
    private BluetoothGattCallback app;

    /**
     * The auth code the server issues for the vehicle with this MAC: the first 8 bytes of
     * MD5("RK-AUTH:" + MAC in upper case with colons), as upper-case hex (16 digits).
     */
    public static String authCodeFor(String mac) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(("RK-AUTH:" + mac.toUpperCase(Locale.US)).getBytes(StandardCharsets.UTF_8));
            return HexString.bytesToHex(Arrays.copyOf(md5, 8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Switches on a controller at this MAC that accepts authCodeFor(mac). */
    public static BikeController install(String mac) {
        return install(mac, authCodeFor(mac));
    }

    /** Switches on a controller at this MAC that accepts only the given auth code. */
    public static BikeController install(String mac, String authCode) {
        BikeController controller = new BikeController(mac.toUpperCase(Locale.US), authCode);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(controller.mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("RK-" + controller.mac.replace(":", "").substring(6));
        shadowDevice.setGattConnectionInterceptor(controller::onConnect);
        return controller;
    }

    private BikeController(String mac, String authCode) {
        this.mac = mac;
        this.authCode = authCode;
        faults.setStatus(0);
        firmwareVersions.put(0, new byte[]{0, 1, 0, 2, 0, 1, 0, 0, 3});
        firmwareVersions.put(1, new byte[]{1, 1, 0, 1, 0, 1, 0, 0, 1});
        firmwareVersions.put(4, new byte[]{4, 1, 4, 0, 0, 1, 2, 0, 0});
        firmwareVersions.put(5, new byte[]{5, 1, 4, 0, 0, 1, 2, 0, 0});
        powerData.setTotalPConsumption(5230);
        powerData.setTotalCharge(6100);
        powerData.setPer10KMPConsumption((short) 150);
        powerData.setMOSTemperature((byte) 31);
        powerData.setCell1Temperature((byte) 26);
        powerData.setCell2Temperature((byte) 27);
        powerData.setCell3Temperature((byte) 26);
        powerData.setCell4Temperature((byte) 25);
        powerData.setCell5Temperature((byte) 26);
        // The positioning gateway starts with its service on, answered in the frame the library writes.
        parameters.put(GATEWAY_STATUS_CODE, ParamUtils.getGpsStatusParamsBytes(GATEWAY_IMEI, true));
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPowered() {
        return powered;
    }

    public boolean isSeatBoxOpen() {
        return seatBoxOpen;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    /** The battery voltage in hundredths of a volt, as the app reads it: 4800 is 48 V. */
    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /** The remaining charge in percent. */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /** The state of health in percent: the status frame's last byte, which the app reads as such. */
    public void setSoh(int soh) {
        this.soh = soh;
    }

    /** The fault flags the controller reports; set them through the model's setters. */
    public RK4103Fault faults() {
        return faults;
    }

    /** The battery management's power counters and temperatures (id 28); set them through the model's setters. */
    public RK44xxBCUPDParameter powerData() {
        return powerData;
    }

    /** Key commands received, refused ones included. */
    public int getKeyCommands() {
        return keyCommands;
    }

    /** The content last set for this parameter code, or null. */
    public byte[] parameter(int code) {
        return parameters.get(code);
    }

    public void setFirmwareVersion(int unit, byte[] version) {
        firmwareVersions.put(unit, version);
    }

    private void onConnect(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : new String[]{CGGattAttributes.SPIRIT_SYNCDATA, CGGattAttributes.SPIRIT_FAULTDATA,
                CGGattAttributes.SPIRIT_WRT_PARAM, CGGattAttributes.SPIRIT_PARAM_RST, CGGattAttributes.SPIRIT_KEYFUNC,
                CGGattAttributes.SPIRIT_UEUPGRADE, CGGattAttributes.SPIRIT_UEUPGRADE_DATA, CGGattAttributes.SPIRIT_AUTH_CODE}) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            // The shadow answers a read only of a characteristic that holds a value.
            characteristic.setValue(new byte[]{0});
            service.addCharacteristic(characteristic);
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        shadowGatt.addDiscoverableService(service);
        synchronized (this) {
            gatt = newGatt;
            this.service = service;
            app = shadowGatt.getGattCallback();
            authenticated = false;
        }
        shadowGatt.setGattCallback(new Radio(app));
        shadowGatt.notifyConnection(mac);
    }

    /** Passes the GATT callbacks to the app and answers what the app wrote or read. */
    private class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                authenticated = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            String uuid = c.getUuid().toString();
            if (uuid.equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
                c.setValue(statusFrame());
            }
            app.onCharacteristicRead(g, c, status);
            if (uuid.equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
                notifyLater(CGGattAttributes.SPIRIT_FAULTDATA, convert(faults));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            radio.execute(() -> answer(c.getUuid().toString(), written));
        }
    }

    private void answer(String uuid, byte[] written) {
        if (uuid.equals(CGGattAttributes.SPIRIT_AUTH_CODE)) {
            boolean ok;
            try {
                ok = Arrays.equals(written, UeAuthCode.getAuthCode(authCode));
            } catch (IllegalAuthCodeError e) {
                ok = false;
            }
            authenticated = ok;
            byte[] reply = new byte[7];
            reply[0] = (byte) (ok ? 0 : 1);
            System.arraycopy(HexString.hexToBytes(mac.replace(":", "")), 0, reply, 1, 6);
            notifyNow(uuid, reply);
        } else if (uuid.equals(CGGattAttributes.SPIRIT_KEYFUNC)) {
            keyCommands++;
            int command = written[0] & 0xFF;
            boolean ok = authenticated && keyCommand(command);
            RemoteControlResult result = new RemoteControlResult();
            result.setCommand(command);
            result.setResult(ok ? 0 : 1);
            notifyNow(uuid, convert(result));
        } else if (uuid.equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
            int flag = written[0] & 0xFF;
            int code = written[1] & 0xFF;
            byte[] content = BleParamUtils.getParamsContent(written);
            if (flag == 1) {
                if (authenticated) {
                    parameters.put(code, content);
                    if (code == CLEAR_TOTAL_MILES_CODE) {
                        mileage = 0;
                    }
                }
                notifyNow(CGGattAttributes.SPIRIT_PARAM_RST,
                        BleParamUtils.combinParams(flag, code, new byte[]{(byte) (authenticated ? 0 : 1)}));
            } else {
                byte[] value = !authenticated ? new byte[0]
                        : code == FIRMWARE_VERSION_CODE ? firmwareVersions.getOrDefault(content.length > 0 ? content[0] & 0xFF : 0, new byte[0])
                        : code == BCU_PARAMETER_CODE ? bcuParameter(content.length > 0 ? content[0] & 0xFF : 0)
                        : code == BCU_PD_CODE ? convert(powerData)
                        : parameters.getOrDefault(code, new byte[0]);
                notifyNow(uuid, BleParamUtils.combinParams(flag, code, value));
            }
        } else if (uuid.equals(CGGattAttributes.SPIRIT_UEUPGRADE)) {
            notifyNow(uuid, BleParamUtils.combinParams(written[0] & 0xFF, new byte[]{(byte) (authenticated ? 0 : 1)}));
        }
    }

    private boolean keyCommand(int command) {
        switch (command) {
            case 0: // lock
                locked = true;
                powered = false;
                return true;
            case 17: // unlock
                locked = false;
                return true;
            case 1: // find
                return true;
            case 2: // seat box
                seatBoxOpen = true;
                return true;
            case 4: // power on
                if (locked) {
                    return false;
                }
                powered = true;
                return true;
            case 5: // power off
            case 8: // forced power off
                powered = false;
                return true;
            default:
                return false;
        }
    }

    /** 0 locked, 1 unlocked, 2 powered (P), as VehicleStatus.carStatus reads. */
    private byte[] statusFrame() {
        VehicleStatus status = new VehicleStatus();
        status.setVoltage(voltage);
        // The controller temperature is fixed at 25 whatever the state, where a real controller
        // reports the temperature it measures.
        status.setControllerTemperature(25);
        status.setTotalMileage(mileage);
        status.setPercentageOfCharge(capacity);
        status.setRemainingMileage(soh);
        status.setCarStatus(locked ? 0 : powered ? 2 : 1);
        byte[] faultWords = Arrays.copyOfRange(convert(faults), 1, 11);
        status.setFaultIndication(Arrays.equals(faultWords, new byte[10]) ? 0 : 1);
        return convert(status);
    }

    /** The BCU frame (id 27) for the asked type: control bits 2 while powered, else 0; no fault or warning. */
    private byte[] bcuParameter(int type) {
        RK44xxBCUParameter bcu = new RK44xxBCUParameter();
        bcu.setType(type);
        bcu.setLockOfControl(powered ? 2 : 0);
        return convert(bcu);
    }

    private static byte[] convert(Object entity) {
        try {
            return RkFieldConverter.entity2bytes(entity);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void notifyLater(String uuid, byte[] value) {
        radio.execute(() -> notifyNow(uuid, value));
    }

    private void notifyNow(String uuid, byte[] value) {
        BluetoothGatt g;
        BluetoothGattCallback callback;
        BluetoothGattCharacteristic c;
        synchronized (this) {
            g = gatt;
            callback = app;
            c = service.getCharacteristic(UUID.fromString(uuid));
        }
        synchronized (c) {
            c.setValue(value);
            callback.onCharacteristicChanged(g, c);
        }
    }
}
