package com.fennonor.car.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennonor.car.model.Gps;

import org.junit.Test;

public class PositionUtilTest {

    /** Baidu's published GCJ-02 to BD-09 step, to build a BD-09 input from a known WGS-84 point. */
    private static double[] gcjToBd(double lat, double lon) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    @Test
    public void baiduCoordinatesComeBackToGps() {
        double wgsLat = 39.9087;
        double wgsLon = 116.3975;
        double[] gcj = PositionUtil.wgs84ToGcj02(wgsLat, wgsLon);
        // In Beijing the national offset moves a point by a few hundred metres.
        assertTrue(Math.abs(gcj[1] - wgsLon) > 0.004);
        double[] bd = gcjToBd(gcj[0], gcj[1]);

        Gps gps = PositionUtil.bd09_To_Gps84(bd[0], bd[1]);

        // Within about 5 m.
        assertEquals(wgsLat, gps.getWgLat(), 0.00005);
        assertEquals(wgsLon, gps.getWgLon(), 0.00005);
    }

    @Test
    public void outsideChinaOnlyBaidusOwnOffsetIsRemoved() {
        double[] bd = gcjToBd(48.8584, 2.2945);
        Gps gps = PositionUtil.bd09_To_Gps84(bd[0], bd[1]);
        assertEquals(48.8584, gps.getWgLat(), 0.00001);
        assertEquals(2.2945, gps.getWgLon(), 0.00001);
    }
}
