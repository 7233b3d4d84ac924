// Stand-in for the app's REST server, which can't be had here: the UeApi endpoints (binding,
// vehicle info and state, remote commands, auth codes, rental orders, rides and statistics).
package com.dalbetia.rkserverapi.server;

import com.dalbetia.rkserverapi.server.Req.Halt;
import com.dalbetia.rkserverapi.server.Req.Res;
import com.dalbetia.rkserverapi.server.Store.Account;
import com.dalbetia.rkserverapi.server.Store.RentOrder;
import com.dalbetia.rkserverapi.server.Store.Ride;
import com.dalbetia.rkserverapi.server.Store.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.ToDoubleFunction;

final class UeRoutes {
    private static final int DAYS = 7;
    private final Store s;

    private UeRoutes(Store s) {
        this.s = s;
    }

    static void register(RKServer srv, Store store) {
        UeRoutes u = new UeRoutes(store);
        String ue = "/api-ebike/v3.0/ue/";
        String app = "/api-ebike/v3.0/app/";
        String st = "/api-analyze/v3.1/statistics/";

        // binding
        srv.get(ue + "add_device", true, r -> {
            Vehicle v = store.vehicles.get(r.p("ueSn"));
            if (v == null) {
                return Res.state(1, "车辆不存在");
            }
            if (v.users.contains(r.account.id)) {
                return Res.state(1, "您已绑定该车辆");
            }
            v.users.add(r.account.id);
            return Res.state(0, "绑定成功");
        });
        srv.route("POST", "/api-ebike/v3.1/relations/add", true, r -> {
            Vehicle v = u.known(r.p("ueSn"));
            if (v.rental == 1) {
                return Res.error(400, "租赁车辆请扫码租车");
            }
            if (v.users.contains(r.account.id)) {
                return Res.error(400, "您已绑定该车辆");
            }
            v.users.add(r.account.id);
            return Res.json(201, UserRoutes.ueInfo(v));
        });
        srv.post("/api-ebike/v3.1/relations/rent-add", true, r -> {
            Vehicle v = u.known(r.p("ueSn"));
            if (v.rental != 1) {
                return Res.error(400, "该车辆不是租赁车辆");
            }
            if (v.orderId != null) {
                return Res.error(400, "该车辆已被租用");
            }
            RentOrder o = new RentOrder();
            o.id = "R" + store.newId();
            o.user = r.account.id;
            o.sn = v.sn;
            o.startTime = Store.fmt(System.currentTimeMillis());
            store.rentOrders.put(o.id, o);
            v.orderId = o.id;
            v.users.add(r.account.id);
            return Res.json(201, UserRoutes.ueInfo(v));
        });
        srv.get(ue + "delete_device", true, r -> {
            Vehicle v = store.vehicles.get(r.p("ueSn"));
            if (v == null || !v.users.contains(r.account.id)) {
                return Res.state(1, "您未绑定该车辆");
            }
            if (v.users.get(0).equals(r.account.id)) {
                v.users.clear();      // the main user unbinds: every user goes
            } else {
                v.users.remove(r.account.id);
            }
            return Res.state(0, "解绑成功");
        });
        srv.route("DELETE", "/api-ebike/v3.1/relations/clear_other", true, r -> {
            Vehicle v = u.mine(r);
            if (!v.users.get(0).equals(r.account.id)) {
                return Res.error(403, "只有车主可以清除其他用户");
            }
            v.users.retainAll(List.of(r.account.id));
            return Res.ok(new JsonObject());
        });
        srv.get("/api-ebike/v3.1/ues/{ebikeSn}", true, r -> {
            Vehicle v = u.known(r.vars.get("ebikeSn"));
            JsonObject o = UserRoutes.ueInfo(v);
            o.addProperty("rentalFlag", v.rental);
            o.addProperty("users", v.users.size());
            return Res.ok(o);
        });
        srv.get(ue + "get_auth_code", true, r -> {
            Vehicle v = u.mineOrNull(r);
            if (v == null) {
                return Res.state(1, "您未绑定该车辆");
            }
            JsonObject data = new JsonObject();
            data.addProperty("code", v.authCode);
            return Res.state(0, "", "data", data);
        });

        // vehicle info
        srv.get("/api-ebike/v3.1/ues/{sn}/rt-info", true, r -> {
            Vehicle v = u.mineOrNull(r);
            if (v == null) {
                return Res.state(1, "您未绑定该车辆");
            }
            return Res.state(0, "", "current", v.current, "soc", v.remainCapacity, "temperature", v.temperature,
                    "voltage", v.voltage, "reportTime", v.lastReportTime);
        });
        srv.get(app + "get_car_fault", true, r -> u.withMine(r, v -> {
            JsonObject data = new JsonObject();
            data.addProperty("fault", v.fault);
            return data;
        }, "data"));
        srv.get(app + "get_car_info", true, r -> u.withMine(r, u::carInfo, "data"));
        srv.get(app + "get_car_version_info", true, r -> u.withMine(r, UeRoutes::versions, "data6"));
        srv.get(app + "get_data_unit_info", true, r -> u.withMine(r, UeRoutes::dataUnit, "data"));
        srv.get(app + "set_service_status", true, r -> u.withMine(r, v -> {
            v.serviceStatus = UserRoutes.intOr(r.p("serviceStatus"), v.serviceStatus);
            return null;
        }, "data"));
        srv.post(app + "car_version_upload", true, r -> u.withMine(r, v -> {
            JsonObject info = Req.GSON.fromJson(r.p("versionInfo"), JsonObject.class);
            for (String unit : new String[]{"ccu", "ecu", "pcu"}) {
                if (info != null && info.has(unit) && info.get(unit).isJsonObject()) {
                    info.getAsJsonObject(unit).entrySet().forEach(e -> v.versions.put(e.getKey(), e.getValue().getAsString()));
                }
            }
            return null;
        }, "data"));
        srv.get("/api-ebike/v3.1/ebikes", false, u::ebikes);

        // remote commands: each changes the vehicle and answers its new state
        u.command(srv, "power-on", v -> v.carStatus = 2);
        u.command(srv, "power-off", v -> v.carStatus = 0);
        u.command(srv, "search", v -> v.searchCount++);
        u.command(srv, "open-box", v -> v.seatBoxOpen = 1);
        u.command(srv, "restart", v -> { v.restartCount++; v.carStatus = 0; });

        // rental orders
        srv.get("/api-order/v3.1/orders/{orderId}", true, r -> Res.ok(u.order(r)));
        srv.route("PUT", "/api-order/v3.1/orders/{orderId}/end", true, r -> {
            RentOrder o = u.order(r);
            if (o.endTime != null) {
                return Res.error(400, "订单已结束");
            }
            Vehicle v = store.vehicles.get(o.sn);
            o.endTime = Store.fmt(System.currentTimeMillis());
            v.orderId = null;
            v.users.remove(o.user);
            return Res.ok(o);
        });
        srv.route("PUT", "/api-order/v3.1/orders/{orderId}/replace/{ueSn}", true, r -> {
            RentOrder o = u.order(r);
            Vehicle next = u.known(r.vars.get("ueSn"));
            if (o.endTime != null || next.rental != 1 || next.orderId != null) {
                return Res.error(400, "无法更换该车辆");
            }
            Vehicle old = store.vehicles.get(o.sn);
            old.orderId = null;
            old.users.remove(o.user);
            next.orderId = o.id;
            next.users.add(o.user);
            o.sn = next.sn;
            return Res.ok(o);
        });

        // rides
        srv.get("/api-analyze/v3.1/riderecords", true, r -> {
            long from = UserRoutes.empty(r.p("startTime")) ? 0 : Store.parse(r.p("startTime"));
            List<Ride> rides = u.rides(r.account, r.p("ccuSn"), from, Long.MAX_VALUE);
            if (r.p("sort") == null || r.p("sort").endsWith("desc")) {
                rides.sort((a, b) -> Long.compare(b.start, a.start));
            }
            JsonArray all = new JsonArray();
            rides.forEach(ride -> all.add(record(ride)));
            JsonObject o = UserRoutes.page(all, r);
            o.addProperty("state", 0);
            return Res.ok(o);
        });
        srv.get(ue + "ride_record_detail", true, r -> {
            List<Ride> rides = u.rides(r.account, r.p("ueSn"), Store.parse(r.p("startTime")), Store.parse(r.p("endTime")));
            JsonArray points = new JsonArray();
            for (Ride ride : rides) {
                for (double[] p : ride.points) {
                    JsonObject o = new JsonObject();
                    o.addProperty("lat", p[0]);
                    o.addProperty("lon", p[1]);
                    points.add(o);
                }
            }
            return Res.state(0, "", "data5", points);
        });

        // statistics
        srv.get(st + "day/mileage", true, r -> Res.ok(u.perDay(u.rides(r.account, null), "miles", x -> x.mileage, false)));
        srv.get(st + "day/mileage/{ccuSn}", true, r -> Res.ok(u.perDay(u.rides(r.account, r.vars.get("ccuSn")), "miles", x -> x.mileage, false)));
        srv.get(st + "day/speed", true, r -> Res.ok(u.perDay(u.rides(r.account, null), "speed", Ride::averageSpeed, true)));
        srv.get(st + "day/total_time", true, r -> Res.ok(u.perDay(u.rides(r.account, null), "totalTime", x -> (x.end - x.start) / 60000.0, false)));
        srv.get(st + "day/power/{ccuSn}", true, r -> Res.ok(u.perDay(u.rides(r.account, r.vars.get("ccuSn")), "power", x -> x.power, false)));
        srv.get(st + "today/speed", true, r -> Res.ok(u.todayCharts(r.account, "speed", Ride::averageSpeed)));
        srv.get(st + "today/power", true, r -> Res.ok(u.todayCharts(r.account, "electricity", x -> x.power)));
        srv.get(st + "day/today", true, r -> Res.ok(u.dayStatistic(u.rides(r.account, null))));
        srv.get(st + "day/today/{ccuSn}", true, r -> Res.ok(u.dayStatistic(u.rides(r.account, r.vars.get("ccuSn")))));
        srv.get(st + "ride", true, r -> {
            List<Ride> all = u.rides(r.account, null);
            List<Ride> today = today(all);
            JsonObject o = new JsonObject();
            o.addProperty("dayTotalMiles", num(sum(today, x -> x.mileage)));
            o.addProperty("dayTotalPower", num(sum(today, x -> x.power)));
            o.addProperty("dayTotalTime", num(sum(today, x -> (x.end - x.start) / 60000.0)));
            o.addProperty("totalMiles", num(sum(all, x -> x.mileage)));
            o.addProperty("totalPower", num(sum(all, x -> x.power)));
            o.addProperty("totalTime", num(sum(all, x -> (x.end - x.start) / 60000.0)));
            return Res.ok(o);
        });
    }

    private void command(RKServer srv, String name, java.util.function.Consumer<Vehicle> change) {
        srv.get("/api-ebike/v3.1/ebikes/{ueSn}/" + name, true, r -> {
            Vehicle v = mine(r);
            if (v.serviceStatus == 1) {
                return Res.error(400, "网关服务已关闭");
            }
            if (v.onlineStatus != 0) {
                return Res.error(400, "车辆不在线");
            }
            change.accept(v);
            v.lastReportTime = Store.fmt(System.currentTimeMillis());
            System.out.println("[server] command " + name + " -> " + v.sn);
            JsonObject o = new JsonObject();
            o.addProperty("ueSn", v.sn);
            o.addProperty("command", name);
            o.addProperty("carStatus", v.carStatus);
            o.addProperty("seatBoxOpen", v.seatBoxOpen);
            o.addProperty("searchCount", v.searchCount);
            o.addProperty("restartCount", v.restartCount);
            return Res.ok(o);
        });
    }

    private Vehicle known(String sn) {
        Vehicle v = sn == null ? null : s.vehicles.get(sn);
        if (v == null) {
            throw new Halt(Res.error(404, "车辆不存在"));
        }
        return v;
    }

    /** The vehicle the request names (path sn/ueSn/ebikeSn or query ueSn), bound to the caller, or null. */
    private Vehicle mineOrNull(Req r) {
        String sn = r.vars.getOrDefault("ueSn", r.vars.getOrDefault("sn", r.p("ueSn")));
        Vehicle v = sn == null ? null : s.vehicles.get(sn);
        return v != null && v.users.contains(r.account.id) ? v : null;
    }

    private Vehicle mine(Req r) {
        Vehicle v = mineOrNull(r);
        if (v == null) {
            throw new Halt(Res.error(403, "您未绑定该车辆"));
        }
        return v;
    }

    private Res withMine(Req r, java.util.function.Function<Vehicle, Object> f, String field) {
        Vehicle v = mineOrNull(r);
        if (v == null) {
            return Res.state(1, "您未绑定该车辆");
        }
        Object data = f.apply(v);
        return data == null ? Res.state(0, "") : Res.state(0, "", field, data);
    }

    private RentOrder order(Req r) {
        RentOrder o = s.rentOrders.get(r.vars.get("orderId"));
        if (o == null || !o.user.equals(r.account.id)) {
            throw new Halt(Res.error(404, "订单不存在"));
        }
        return o;
    }

    private JsonObject carInfo(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("totalMiles", Integer.toHexString((int) v.totalMiles));      // hex, as the device reports them
        o.addProperty("totalMilesValue", (int) v.totalMiles);
        o.addProperty("remainCapacity", Integer.toHexString(v.remainCapacity));
        o.addProperty("remainCapacityValue", v.remainCapacity);
        o.addProperty("soh", Integer.toHexString(v.soh));
        o.addProperty("sohValue", v.soh);
        o.addProperty("todayMiles", round(sum(today(ridesOf(v.sn)), x -> x.mileage)));
        o.addProperty("fault", faulty(v) ? 1 : 0);
        o.addProperty("lon", v.lon);
        o.addProperty("lat", v.lat);
        o.addProperty("lastReportTime", v.lastReportTime);
        o.addProperty("lastLocationTime", v.lastReportTime);
        o.addProperty("gpsSatellite", v.gpsSatellite);
        o.addProperty("currentCarStatus", Integer.toHexString(v.carStatus));    // the low three bits are the status code
        o.addProperty("lockStatus", v.carStatus);
        o.addProperty("onlineStatus", v.onlineStatus);
        o.addProperty("locationType", 0);
        o.addProperty("voltage", v.voltage);
        o.addProperty("horizontalAccuracy", v.horizontalAccuracy);
        o.addProperty("source", "0");
        o.addProperty("dayTotalPower", num(sum(today(ridesOf(v.sn)), x -> x.power)));
        o.addProperty("totalPower", num(sum(ridesOf(v.sn), x -> x.power)));
        o.addProperty("current", v.current);
        o.addProperty("bcuControl", v.carStatus >= 2 ? 1 : 0);
        o.addProperty("remainderRange", num(v.remainCapacity * 0.6));
        o.addProperty("electricityConsumption", num(v.totalMiles > 0 ? sum(ridesOf(v.sn), x -> x.power) * 1000 / Math.max(1, sum(ridesOf(v.sn), x -> x.mileage)) : 0));   // Wh per km
        o.addProperty("bcuStatus", v.onlineStatus);
        o.addProperty("seatBoxOpen", v.seatBoxOpen);
        o.addProperty("searchCount", v.searchCount);
        return o;
    }

    /** True when any flag of the fault frame is set. */
    private static boolean faulty(Vehicle v) {
        return !v.fault.matches("0*");
    }

    private static JsonObject versions(Vehicle v) {
        JsonObject o = new JsonObject();
        o.add("ccu", unit(v, "ccuFirmwareVersion", "ccuHardwareVersion"));
        o.add("ecu", unit(v, "ecuSn", "ecuFirmwareVersion", "ecuHardwareVersion"));
        o.add("dcu", unit(v, "imei", "dcuHardwareVersion", "dcuFirmwareVersion", "dcuActivateTime"));
        o.add("pcu", unit(v, "pcuFirmwareVersion", "pcuHardwareVersion"));
        o.add("bcu", unit(v, "bcuSn", "bcuHardwareVersion", "bcuFirmwareVersion"));
        return o;
    }

    private static JsonObject unit(Vehicle v, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, k.equals("imei") ? v.imei : v.versions.get(k));
        }
        return o;
    }

    private static JsonObject dataUnit(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("IMEI", v.imei);
        o.addProperty("imsi", v.imsi);
        o.addProperty("simPhone", v.simPhone);
        o.addProperty("totalFlow", v.totalFlow);
        o.addProperty("usedFlow", v.usedFlow);
        o.addProperty("expireDate", v.expireDate);
        o.addProperty("onlineStatus", String.valueOf(v.onlineStatus));
        o.addProperty("outElecStatus", v.carStatus >= 2 ? "1" : "0");
        o.addProperty("gpsBattery", "100");
        o.addProperty("gpsSignal", "31");
        o.addProperty("gpsSatellite", String.valueOf(v.gpsSatellite));
        o.addProperty("lastReportTime", v.lastReportTime);
        o.addProperty("serviceOpenStatus", v.serviceStatus);
        return o;
    }

    private Res ebikes(Req r) {
        JsonArray all = new JsonArray();
        for (Vehicle v : s.vehicles.values()) {
            boolean fault = faulty(v);
            if ((UserRoutes.empty(r.p("ccuSn")) || v.sn.contains(r.p("ccuSn")))
                    && (r.p("fault") == null || Boolean.parseBoolean(r.p("fault")) == fault)
                    && (r.p("onLine") == null || Boolean.parseBoolean(r.p("onLine")) == (v.onlineStatus == 0))
                    && (UserRoutes.empty(r.p("mileage")) || v.totalMiles >= Double.parseDouble(r.p("mileage")))) {
                JsonObject o = new JsonObject();
                o.addProperty("ccuSn", v.sn);
                o.addProperty("odo", num(v.totalMiles));
                o.addProperty("fault", v.fault);
                o.addProperty("reportTime", v.lastReportTime);
                o.addProperty("createTime", v.expireDate == null ? null : LocalDate.parse(v.expireDate).minusYears(1) + " 00:00:00");
                o.addProperty("battery", v.remainCapacity);
                o.addProperty("status", v.carStatus);
                o.addProperty("source", 0);
                o.addProperty("online", v.onlineStatus == 0);
                o.addProperty("lat", v.lat);
                o.addProperty("lon", v.lon);
                all.add(o);
            }
        }
        return Res.ok(UserRoutes.page(all, r));
    }

    // ---- rides ----

    private List<Ride> ridesOf(String sn) {
        List<Ride> list = new ArrayList<>();
        for (Ride ride : s.rides) {
            if (ride.sn.equals(sn)) {
                list.add(ride);
            }
        }
        return list;
    }

    /** Rides of the caller's vehicles (or of one of them), starting in [from, to]. */
    private List<Ride> rides(Account a, String sn, long from, long to) {
        List<Ride> list = new ArrayList<>();
        for (Vehicle v : s.vehiclesOf(a)) {
            if (UserRoutes.empty(sn) || v.sn.equals(sn)) {
                for (Ride ride : ridesOf(v.sn)) {
                    if (ride.start >= from && ride.start <= to) {
                        list.add(ride);
                    }
                }
            }
        }
        return list;
    }

    private List<Ride> rides(Account a, String sn) {
        return rides(a, sn, 0, Long.MAX_VALUE);
    }

    private static JsonObject record(Ride ride) {
        JsonObject o = new JsonObject();
        o.addProperty("day", Store.fmt(ride.start).substring(0, 10));
        o.addProperty("startTime", Store.fmt(ride.start));
        o.addProperty("endTime", Store.fmt(ride.end));
        o.addProperty("mileage", num(ride.mileage));
        o.addProperty("totalTime", String.valueOf((ride.end - ride.start) / 60000));
        double[] first = ride.points.isEmpty() ? new double[2] : ride.points.get(0);
        double[] last = ride.points.isEmpty() ? new double[2] : ride.points.get(ride.points.size() - 1);
        o.addProperty("startLat", String.valueOf(first[0]));
        o.addProperty("startLon", String.valueOf(first[1]));
        o.addProperty("endLat", String.valueOf(last[0]));
        o.addProperty("endLon", String.valueOf(last[1]));
        o.addProperty("highestSpeed", num(ride.highestSpeed));
        o.addProperty("averageSpeed", num(ride.averageSpeed()));
        o.addProperty("ccuSn", ride.sn);
        return o;
    }

    /** One {time: yyyy-MM-dd, field: value} per day of the last week, oldest first. */
    private JsonArray perDay(List<Ride> rides, String field, ToDoubleFunction<Ride> value, boolean average) {
        JsonArray list = new JsonArray();
        for (int d = DAYS - 1; d >= 0; d--) {
            String day = LocalDate.now().minusDays(d).toString();
            List<Ride> of = new ArrayList<>();
            for (Ride ride : rides) {
                if (Store.fmt(ride.start).startsWith(day)) {
                    of.add(ride);
                }
            }
            double total = sum(of, value);
            JsonObject o = new JsonObject();
            o.addProperty("time", day);
            o.addProperty(field, num(average && !of.isEmpty() ? total / of.size() : total));
            list.add(o);
        }
        return list;
    }

    /** Per vehicle of the caller: today's rides as a chart of {field, time} points. */
    private JsonArray todayCharts(Account a, String field, ToDoubleFunction<Ride> value) {
        JsonArray list = new JsonArray();
        for (Vehicle v : s.vehiclesOf(a)) {
            JsonArray chart = new JsonArray();
            List<Ride> today = today(ridesOf(v.sn));
            today.sort((x, y) -> Long.compare(x.start, y.start));
            for (Ride ride : today) {
                JsonObject p = new JsonObject();
                p.addProperty(field, num(value.applyAsDouble(ride)));
                p.addProperty("time", Store.fmt(ride.start));
                chart.add(p);
            }
            JsonObject o = new JsonObject();
            o.addProperty("ccuSn", v.sn);
            o.add("chart", chart);
            list.add(o);
        }
        return list;
    }

    private JsonObject dayStatistic(List<Ride> rides) {
        List<Ride> today = today(rides);
        double miles = sum(today, x -> x.mileage);
        double hours = sum(today, x -> (x.end - x.start) / 3600000.0);
        JsonObject o = new JsonObject();
        o.addProperty("dayTotalMiles", num(miles));
        o.addProperty("dayTotalTime", num(hours * 60));
        o.addProperty("dayAverageSpeed", num(hours > 0 ? miles / hours : 0));
        o.addProperty("dayTotalPower", num(sum(today, x -> x.power)));
        return o;
    }

    private static List<Ride> today(List<Ride> rides) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Ride> list = new ArrayList<>();
        for (Ride ride : rides) {
            if (ride.start >= midnight) {
                list.add(ride);
            }
        }
        return list;
    }

    private static double sum(List<Ride> rides, ToDoubleFunction<Ride> f) {
        return rides.stream().mapToDouble(f).sum();
    }

    static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static String num(double v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
