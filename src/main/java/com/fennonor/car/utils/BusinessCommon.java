/*
 * Derives display choices from ride and fault data. A ride picture and a ride title are picked by
 * the same thresholds on speed, distance and duration. Fault getters are folded together with
 * bitwise OR, and two tests classify the battery from two capacity readings. The two ride methods
 * parse the record's string fields the same way and must keep their thresholds and order in step,
 * so the picture and title agree.
 */
package com.fennonor.car.utils;

import android.text.TextUtils;

import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.fennonor.car.R;
import com.fennonor.car.model.DrivingRecord;

public class BusinessCommon {

    /**
     * A null record keeps the eco default. Empty fields count as 0, and non-numeric text makes
     * Double.parseDouble throw NumberFormatException.
     */
    public static int getRidingImage(DrivingRecord rec) {

        int ridingImage = R.drawable.eco;

        if(rec != null) {
            double maxSpeed = 0.0;
            double miles = 0.0;
            double time = 0.0;

            String strSpeed = rec.getSpeed();
            if (!TextUtils.isEmpty(strSpeed)) {
                maxSpeed = Double.parseDouble(strSpeed);
            }

            String strMile = rec.getMiles();
            if (!TextUtils.isEmpty(strMile)) {
                miles = Double.parseDouble(strMile);
            }

            String strTime = rec.getTakingTime();
            if (!TextUtils.isEmpty(strTime)) {
                time = Double.parseDouble(strTime);
            }

            // The first matching rule wins: speed 20, miles 30 and time 90 skip max_speed and pick
            // long_road, even though time is also above 60.
            if (maxSpeed >= 25.0) {
                ridingImage = R.drawable.max_speed;
            } else if (miles >= 25.0) {
                ridingImage = R.drawable.long_road;
            } else if (time >= 60.0) {
                ridingImage = R.drawable.long_time;
            } else {
                ridingImage = R.drawable.eco;
            }
        }

        return ridingImage;
    }

    public static int getRideTitle(DrivingRecord rec) {
        // A null record returns ue_track, while a record with every field empty returns
        // title_lscx, so the two defaults differ.
        int titleId = R.string.ue_track;
        if(rec != null) {
            double maxSpeed = 0.0;
            double miles = 0.0;
            double time = 0.0;

            String strSpeed = rec.getSpeed();
            if (!TextUtils.isEmpty(strSpeed)) {
                maxSpeed = Double.parseDouble(strSpeed);
            }

            String strMile = rec.getMiles();
            if (!TextUtils.isEmpty(strMile)) {
                miles = Double.parseDouble(strMile);
            }

            String strTime = rec.getTakingTime();
            if (!TextUtils.isEmpty(strTime)) {
                time = Double.parseDouble(strTime);
            }

            // Same order and thresholds as getRidingImage, so speed 20, miles 30 and time 90 give
            // title_xzwj to go with long_road.
            if (maxSpeed >= 25.0) {
                titleId = R.string.title_kcs;
            } else if (miles >= 25.0) {
                titleId = R.string.title_xzwj;
            } else if (time >= 60.0) {
                titleId = R.string.title_ycmc;
            } else {
                titleId = R.string.title_lscx;
            }
        }

        return titleId;
    }

    /**
     * Check whether to vehicle fault.
     *
     * @param faultInfo current vehicle fault.
     * @return 0, vehicle is safe otherwise is not.
     */
    public static int afterFilterSignalException(RK4103Fault faultInfo) {

        // Each pair of light getters is ORed in, followed by the handle, phase, hall, SIM and
        // communication values. Any nonzero bit from any of them makes the result nonzero.
        int signalException = faultInfo.getCbNearLight() | faultInfo.getScNearLight();

        signalException |= faultInfo.getCbBeam() | faultInfo.getScBeam();
        signalException |= faultInfo.getCbTaillight() | faultInfo.getScTaillight();

        signalException |= faultInfo.getCbBrakeLight() | faultInfo.getScBrakeLight();

        signalException |= faultInfo.getCbFrontLeftTurn() | faultInfo.getScFrontLeftTurn();
        signalException |= faultInfo.getCbFrontRightTurn() | faultInfo.getScFrontRightTurn();

        signalException |= faultInfo.getCbBackLeftTurn() | faultInfo.getScBackLeftTurn();
        signalException |= faultInfo.getCbBackRightTurn() | faultInfo.getScBackRightTurn();

        signalException |= faultInfo.getCbBackgroundLight1() | faultInfo.getCbBackgroundLight2() | faultInfo.getCbBackgroundLight3();
        signalException |= faultInfo.getScBackgroundLight1() | faultInfo.getScBackgroundLight2() | faultInfo.getScBackgroundLight3();
        signalException |= faultInfo.getTurnedHandle();
        signalException |= faultInfo.getBrakeHandle();

        signalException |= faultInfo.getPhase();
        signalException |= faultInfo.getHall();
        signalException |= faultInfo.getNoSimAnomaly();
        signalException |= faultInfo.getEcuCommunication();
        signalException |= faultInfo.getGpsCommunication();

        return signalException;
    }

    /**
     * BMS should display the special fault message.
     */
    public static int getBMSFault(RK4103Fault faultInfo) {
        // Only these five values are ORed, separately from afterFilterSignalException; a result of
        // 0 means none of them is set.
        int signalException = faultInfo.getShortCircuit();
        signalException |= faultInfo.getHardwareFault();
        signalException |= faultInfo.getDcEnableControl();
        signalException |= faultInfo.getDcOutputOverVoltage();
        signalException |= faultInfo.getDcOutputUnderVoltage();
        return signalException;
    }

    public static boolean isBMSBattery(int bmsCapacity, int leadAcidCapacity) {
        // Both readings must be within 0 to 100 inclusive, so bms 0 with lead 50 is true.
        return (leadAcidCapacity >= 0 && leadAcidCapacity <= 100)
                && (bmsCapacity <= 100 && bmsCapacity >= 0);
    }

    public static boolean isLeadAcidBattery(int bmsCapacity, int leadAcidCapacity) {
        // Needs a lead reading above 100 and a BMS reading above 100 or exactly 0, so (0, 150) is
        // true, while (50, 150) fails both this test and isBMSBattery. The two tests never both
        // hold, because one needs lead <= 100 and the other lead > 100.
        return leadAcidCapacity > 100 && (bmsCapacity > 100 || bmsCapacity == 0);
    }
}
