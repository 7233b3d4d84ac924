// Stand-in for the app's REST server, which can't be had here: the OrderApi endpoints (SIM data
// plans and their orders, created unpaid; trade payment orders by status; mall categories).
package com.dalbetia.rkserverapi.server;

import com.dalbetia.rkserverapi.server.Req.Res;
import com.dalbetia.rkserverapi.server.Store.PayOrder;
import com.dalbetia.rkserverapi.server.Store.SimOrder;
import com.dalbetia.rkserverapi.server.Store.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

final class OrderRoutes {
    private OrderRoutes() {
    }

    static void register(RKServer srv, Store store) {
        String v1 = "/api-order/v3.1/";
        srv.get(v1 + "sim-products", true, r -> Res.state(0, "", "list", store.simProducts));
        srv.post(v1 + "sim-orders", true, r -> {
            JsonObject b = r.json();
            String imsi = UserRoutes.str(b, "imsi");
            boolean known = false;
            for (Vehicle v : store.vehiclesOf(r.account)) {
                known |= v.imsi != null && v.imsi.equals(imsi);
            }
            if (!known) {
                return Res.error(400, "该流量卡不属于您的车辆");
            }
            JsonObject product = null;
            for (JsonElement e : store.simProducts) {
                if (e.getAsJsonObject().get("id").getAsString().equals(UserRoutes.str(b, "productId"))) {
                    product = e.getAsJsonObject();
                }
            }
            if (product == null) {
                return Res.error(404, "套餐不存在");
            }
            SimOrder so = new SimOrder();
            so.user = r.account.id;
            so.imsi = imsi;
            so.productId = product.get("id").getAsLong();
            so.price = product.get("price").getAsDouble();
            so.payment = 0;
            store.simOrders.add(so);
            PayOrder o = store.newPayOrder(r.account, product.get("name").getAsString(), so.price, "0", null, "SIM_CHARGE", null);
            // The order's number, as text: the app hands this body on as payOrder's orderId, a query value.
            return new Res(200, "text/plain; charset=utf-8", o.merchantOrderNo.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        srv.get(v1 + "sim-orders", true, r -> {
            JsonArray all = new JsonArray();
            for (SimOrder o : store.simOrders) {
                if (o.user.equals(r.account.id)) {
                    JsonObject j = new JsonObject();
                    j.addProperty("imsi", o.imsi);
                    j.addProperty("price", o.price);
                    j.addProperty("payment", o.payment);
                    j.addProperty("productId", o.productId);
                    all.add(j);
                }
            }
            JsonObject out = UserRoutes.page(all, r);
            out.addProperty("state", 0);
            return Res.ok(out);
        });
        srv.get(v1 + "trade-orders", true, r -> {
            List<String> excluded = UserRoutes.empty(r.p("excludeStatus")) ? List.of() : Arrays.asList(r.p("excludeStatus").split(","));
            JsonArray all = new JsonArray();
            for (int i = store.payOrders.size() - 1; i >= 0; i--) {
                PayOrder o = store.payOrders.get(i);
                if (o.user.equals(r.account.id) && !excluded.contains(o.status)) {
                    all.add(tradeOrder(o));
                }
            }
            JsonObject out = UserRoutes.page(all, r);
            out.addProperty("state", 0);
            return Res.ok(out);
        });
        srv.get(v1 + "categories", false, r -> {
            JsonObject page = UserRoutes.page(store.categories, r);
            JsonObject out = new JsonObject();
            out.add("page", page);
            return Res.ok(out);
        });
    }

    /** A TradePaymentOrder as the app reads it. */
    static JsonObject tradeOrder(PayOrder o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", o.id);
        j.addProperty("version", 0);
        j.addProperty("createTime", o.createTime);
        j.addProperty("status", o.status);
        j.addProperty("merchantOrderNo", o.merchantOrderNo);
        j.addProperty("orderAmount", o.orderAmount);
        j.addProperty("orderTime", o.createTime);
        j.addProperty("orderDate", o.createTime.substring(0, 10));
        j.addProperty("payChannelId", o.payChannelId);
        j.addProperty("payWayCode", o.payChannelId == 3 ? "WEIXIN" : "ALIPAY");
        j.addProperty("payWayName", o.payChannelId == 3 ? "微信支付" : "支付宝");
        j.addProperty("payTypeCode", o.payType);
        j.addProperty("trxType", o.trxType);
        j.addProperty("trxNo", "T" + o.merchantOrderNo.substring(1));
        j.addProperty("productName", o.productName);
        j.addProperty("merchantNoDesc", "本地服务");
        j.addProperty("salesPromotionId", o.salesPromotionId);
        j.addProperty("isRefund", "REFUND".equals(o.trxType) ? "1" : "0");
        return j;
    }
}
