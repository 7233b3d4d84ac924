// Stand-in for the app's REST server, which can't be had here: the PayApi endpoints (goods,
// deposits, promotions, orders created unpaid with the pay parameters the app hands to the pay
// SDKs, the account, deposit refund). No billing service exists: verifying a payment answers unpaid.
package com.dalbetia.rkserverapi.server;

import com.dalbetia.rkserverapi.server.Req.Halt;
import com.dalbetia.rkserverapi.server.Req.Res;
import com.dalbetia.rkserverapi.server.Store.Account;
import com.dalbetia.rkserverapi.server.Store.PayOrder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class PayRoutes {
    private final Store s;

    private PayRoutes(Store s) {
        this.s = s;
    }

    static void register(RKServer srv, Store store) {
        PayRoutes p = new PayRoutes(store);
        String v1 = "/api-pay/v3.1/";
        srv.get(v1 + "goods", true, r -> Res.state(0, "", "list", sorted(store.payGoods, r.p("sort"))));
        srv.get(v1 + "goods/deposit", true, r -> Res.state(0, "", "list", sorted(store.deposits, r.p("sort"))));
        srv.get(v1 + "sales-promotions", true, r -> Res.state(0, "", "list", store.promotions));
        srv.post(v1 + "orders", true, r -> {
            JsonObject good = p.good(r.p("payGoodsId"));
            PayOrder o = store.newPayOrder(r.account, good.get("name").getAsString(), good.get("price").getAsDouble(),
                    r.p("payChannelId"), r.p("payType"), p.isDeposit(good) ? "DEPOSIT" : "RECHARGE", null);
            return Res.ok(p.payParams(o));
        });
        srv.post(v1 + "recharge", true, r -> {
            String name;
            double amount;
            if (!UserRoutes.empty(r.p("payGoodsId"))) {
                JsonObject good = p.good(r.p("payGoodsId"));
                name = good.get("name").getAsString();
                amount = good.get("price").getAsDouble();
            } else {
                name = "余额充值";
                amount = p.amount(r.p("amount"));
            }
            String kind = !UserRoutes.empty(r.p("payGoodsId")) && p.isDeposit(p.good(r.p("payGoodsId"))) ? "DEPOSIT" : "RECHARGE";
            PayOrder o = store.newPayOrder(r.account, name, amount, r.p("payChannelId"), r.p("payType"), kind, r.p("salesPromotionId"));
            return Res.ok(p.payParams(o));
        });
        srv.post(v1 + "orders/pay", true, r -> {
            PayOrder o = p.find(r.account, r.p("orderId"));
            if (o == null) {
                JsonObject product = r.json();
                o = store.newPayOrder(r.account, UserRoutes.str(product, "name"), p.amount(r.p("amount")), r.p("payChannelId"),
                        r.p("payType"), "SIM_CHARGE", null);
            } else {
                o.payChannelId = UserRoutes.intOr(r.p("payChannelId"), o.payChannelId);
                o.payType = r.p("payType");
            }
            return Res.ok(p.payParams(o));
        });
        srv.post(v1 + "channels/{payChannelId}/verify", true, r -> {
            System.out.println("[server] payment verification (channel " + r.vars.get("payChannelId") + "): no billing service, unpaid");
            return Res.error(402, "未查询到支付结果，订单未支付");
        });
        srv.get(v1 + "accounts/me", true, r -> Res.ok(p.accountDetail(r.account)));
        srv.post(v1 + "accounts/refund-deposit", true, r -> {
            if (r.account.securityMoney <= 0) {
                return Res.error(400, "您没有可退还的押金");
            }
            for (String sn : s_vehiclesRented(store, r.account)) {
                return Res.error(400, "请先结束租车订单: " + sn);
            }
            PayOrder o = store.newPayOrder(r.account, "押金退还", r.account.securityMoney, "0", "REFUND", "REFUND", null);
            o.status = "SUCCESS";
            r.account.securityMoney = 0;
            return Res.ok(o);
        });
    }

    private static List<String> s_vehiclesRented(Store store, Account a) {
        List<String> list = new ArrayList<>();
        store.rentOrders.values().forEach(o -> {
            if (o.user.equals(a.id) && o.endTime == null) {
                list.add(o.sn);
            }
        });
        return list;
    }

    private static JsonArray sorted(JsonArray goods, String sort) {
        List<JsonElement> list = new ArrayList<>();
        goods.forEach(list::add);
        if (sort != null && sort.startsWith("price")) {
            list.sort((a, b) -> Double.compare(a.getAsJsonObject().get("price").getAsDouble(), b.getAsJsonObject().get("price").getAsDouble()));
            if (sort.endsWith("desc")) {
                java.util.Collections.reverse(list);
            }
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private JsonObject good(String id) {
        for (JsonArray list : new JsonArray[]{s.payGoods, s.deposits}) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new Halt(Res.error(404, "商品不存在"));
    }

    private boolean isDeposit(JsonObject good) {
        return s.deposits.contains(good);
    }

    private double amount(String v) {
        try {
            double a = Double.parseDouble(v);
            if (a > 0) {
                return a;
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Halt(Res.error(400, "金额错误"));
    }

    /** The order an "orderId" names: a number, an order number, or the JSON of a created order. */
    private PayOrder find(Account a, String ref) {
        if (UserRoutes.empty(ref)) {
            return null;
        }
        String key = ref;
        if (ref.trim().startsWith("{")) {
            JsonObject o = Req.GSON.fromJson(ref, JsonObject.class);
            key = o.has("merchantOrderNo") ? o.get("merchantOrderNo").getAsString() : UserRoutes.str(o, "id");
        }
        for (PayOrder o : s.payOrders) {
            if (o.user.equals(a.id) && (o.merchantOrderNo.equals(key) || String.valueOf(o.id).equals(key))) {
                return o;
            }
        }
        return null;
    }

    /** The parameters the app hands to the pay SDK: WeChat's for channel 3, Alipay's otherwise. */
    JsonObject payParams(PayOrder o) {
        Map<String, String> m = new TreeMap<>();
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        if (o.payChannelId == 3) {
            m.put("appid", "wx-local-stand-in");
            m.put("partnerid", "local");
            m.put("prepayid", "prepay-" + o.merchantOrderNo);
            m.put("noncestr", Long.toHexString(System.nanoTime()));
            m.put("timestamp", now);
            m.put("package", "Sign=WXPay");
        } else {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", o.merchantOrderNo);
            biz.addProperty("total_amount", String.format(java.util.Locale.US, "%.2f", o.orderAmount));
            biz.addProperty("subject", o.productName);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            m.put("app_id", "local-stand-in");
            m.put("method", "alipay.trade.app.pay");
            m.put("charset", "utf-8");
            m.put("sign_type", "RSA2");
            m.put("version", "1.0");
            m.put("timestamp", Store.fmt(System.currentTimeMillis()));
            m.put("biz_content", biz.toString());
        }
        m.put("sign", digest(m.toString()));
        JsonObject out = new JsonObject();
        m.forEach(out::addProperty);
        out.addProperty("merchantOrderNo", o.merchantOrderNo);
        return out;
    }

    private JsonObject accountDetail(Account a) {
        double income = 0;
        double expend = 0;
        for (PayOrder o : s.payOrders) {
            if (o.user.equals(a.id) && "SUCCESS".equals(o.status)) {
                if ("REFUND".equals(o.trxType)) {
                    expend += o.orderAmount;
                } else {
                    income += o.orderAmount;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", Long.parseLong(a.id));
        d.addProperty("createTime", a.createTime);
        d.addProperty("modifyTime", Store.fmt(System.currentTimeMillis()));
        d.addProperty("version", 0);
        d.addProperty("accountNo", "A" + a.id);
        d.addProperty("balance", a.balance);
        d.addProperty("unbalance", 0);
        d.addProperty("securityMoney", a.securityMoney);
        d.addProperty("status", "ACTIVE");
        d.addProperty("totalIncome", (int) income);
        d.addProperty("totalExpend", (int) expend);
        d.addProperty("todayIncome", 0);
        d.addProperty("todayExpend", 0);
        d.addProperty("accountType", "USER");
        d.addProperty("settAmount", 0);
        d.addProperty("userNo", a.id);
        d.addProperty("unlockBalance", 0);
        d.addProperty("virtualBalance", 0);
        return d;
    }

    private static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
