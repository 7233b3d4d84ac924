package com.fennonor.car.utils;

/**
 * A point given by longitude and latitude (经度/纬度) in degrees, with the bearing from one point to
 * another and the point reached from a start by going a distance along a bearing, on a sphere of
 * the earth's mean radius.
 */
class JWD {

    private static final double EARTH_RADIUS = 6371008.8;

    double m_Longitude;
    double m_Latitude;

    JWD() {
    }

    JWD(double longitude, double latitude) {
        setJWD(longitude, latitude);
    }

    void setJWD(double longitude, double latitude) {
        m_Longitude = longitude;
        m_Latitude = latitude;
    }

    /**
     * Initial bearing from A to B in degrees, clockwise from north, 0 to 360.
     */
    static double angle(JWD a, JWD b) {
        double lat1 = Math.toRadians(a.m_Latitude);
        double lat2 = Math.toRadians(b.m_Latitude);
        double dLon = Math.toRadians(b.m_Longitude - a.m_Longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * The point reached from A after the distance in metres along the bearing in degrees.
     */
    static JWD GetJWDB(JWD a, double distance, double angle) {
        double lat1 = Math.toRadians(a.m_Latitude);
        double lon1 = Math.toRadians(a.m_Longitude);
        double bearing = Math.toRadians(angle);
        double d = distance / EARTH_RADIUS;
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        return new JWD(Math.toDegrees(lon2), Math.toDegrees(lat2));
    }
}
