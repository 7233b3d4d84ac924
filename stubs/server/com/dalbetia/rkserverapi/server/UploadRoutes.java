// Stand-in for the app's REST server, which can't be had here: the UploadApi endpoint. Status
// uploads (hex fields as the app slices them from the device status) update the vehicle and grow
// its rides; version uploads update its versions. An unknown upload token answers state -5, an
// expired one -6.
package com.dalbetia.rkserverapi.server;

import com.dalbetia.rkserverapi.server.Req.Res;
import com.dalbetia.rkserverapi.server.Store.Ride;
import com.dalbetia.rkserverapi.server.Store.Vehicle;
import com.google.gson.JsonObject;

/**
 * Registers POST /upload, which checks the access token in the store, parses the data parameter as
 * JSON and finds the vehicle by its ccSn. A body with either CCU version key only overwrites the
 * versions map; any other body goes to status. status decodes the hex fields and keeps a position
 * only when both coordinates exceed 1. It adds a rise in travelMiles to the vehicle's latest ride,
 * or to a new ride when that one ended more than RIDE_GAP_MS ago.
 */
final class UploadRoutes {
    /** Uploads further apart than this start a new ride. */
    static final long RIDE_GAP_MS = 10 * 60 * 1000L;

    private UploadRoutes() {
    }

    static void register(RKServer srv, Store store) {
        srv.post("/upload", false, r -> {
            int check = store.checkAccessToken(r.p("access_token"));
            if (check != 0) {
                return Res.state(check, check == -6 ? "access_token已过期" : "access_token无效");
            }
            JsonObject d;
            try {
                d = Req.GSON.fromJson(r.p("data"), JsonObject.class);
            } catch (RuntimeException e) {
                d = null;
            }
            Vehicle v = d == null ? null : store.vehicles.get(UserRoutes.str(d, "ccSn"));
            if (v == null) {
                return Res.state(1, "车辆不存在");
            }
            if (d.has("ccuHardwareVersion") || d.has("ccuSoftwareVersion")) {
                v.versions.put("ccuHardwareVersion", UserRoutes.str(d, "ccuHardwareVersion"));
                v.versions.put("ccuFirmwareVersion", UserRoutes.str(d, "ccuSoftwareVersion"));
            } else {
                status(store, v, d);
            }
            return Res.state(0, "上传成功");
        });
    }

    private static void status(Store store, Vehicle v, JsonObject d) {
        long now = System.currentTimeMillis();
        if (d.has("imei") && !d.get("imei").isJsonNull()) {
            v.imei = d.get("imei").getAsString();
        }
        Integer voltage = hex(d, "voltage");
        if (voltage != null) {
            v.voltage = voltage / 100.0;                   // hundredths of a volt
        }
        Integer current = hex(d, "current");
        if (current != null) {
            v.current = (current > 32768 ? -(current - 32768) : current) / 100.0;   // sign and magnitude
        }
        Integer capacity = hex(d, "remainCapacity");
        if (capacity != null) {
            v.remainCapacity = capacity;
        }
        Integer soh = hex(d, "soh");
        if (soh != null) {
            v.soh = soh;
        }
        if (d.has("carStatus") && !d.get("carStatus").isJsonNull()) {
            v.carStatus = Integer.parseInt(d.get("carStatus").getAsString());
        }
        if (d.has("carFault") && !d.get("carFault").isJsonNull()) {
            v.fault = d.get("carFault").getAsString();
        }
        double lat = d.has("lat") ? d.get("lat").getAsDouble() : 0;
        double lon = d.has("lon") ? d.get("lon").getAsDouble() : 0;
        if (lat > 1 && lon > 1) {
            v.lat = lat;
            v.lon = lon;
            v.horizontalAccuracy = UserRoutes.or(UserRoutes.str(d, "horizontalAccuracy"), v.horizontalAccuracy);
        }
        Integer miles = hex(d, "travelMiles");
        if (miles != null) {
            double grown = miles - v.totalMiles;
            Ride last = null;
            for (Ride ride : store.rides) {
                if (ride.sn.equals(v.sn) && (last == null || ride.end > last.end)) {
                    last = ride;
                }
            }
            if (grown > 0 && v.totalMiles > 0) {
                if (last == null || now - last.end > RIDE_GAP_MS) {
                    last = new Ride();
                    last.sn = v.sn;
                    last.start = v.lastUploadTime == null ? now : Math.max(Store.parse(v.lastUploadTime), now - RIDE_GAP_MS);
                    store.rides.add(last);
                }
                last.end = now;
                last.mileage += grown;
                double hours = Math.max((now - (v.lastUploadTime == null ? now : Store.parse(v.lastUploadTime))) / 3600000.0, 1 / 3600.0);
                last.highestSpeed = Math.max(last.highestSpeed, Math.min(grown / hours, 99));
                last.power += grown * 0.015;               // kWh per km of an e-bike
                if (lat > 1 && lon > 1) {
                    last.points.add(new double[]{lat, lon});
                }
            }
            v.totalMiles = miles;
        }
        v.lastReportTime = Store.fmt(now);
        v.lastUploadTime = Store.fmt(now);
        v.onlineStatus = 0;
    }

    private static Integer hex(JsonObject d, String key) {
        String s = UserRoutes.str(d, key);
        if (UserRoutes.empty(s)) {
            return null;
        }
        try {
            return (int) Long.parseLong(s.trim(), 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
