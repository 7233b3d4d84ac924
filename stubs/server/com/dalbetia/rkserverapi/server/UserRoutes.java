// Stand-in for the app's REST server, which can't be had here: the UserApi endpoints (accounts,
// SMS codes, sign-in tokens, profile, messages, stores, app version, upload token).
package com.dalbetia.rkserverapi.server;

import com.dalbetia.rkserverapi.server.Req.Halt;
import com.dalbetia.rkserverapi.server.Req.Res;
import com.dalbetia.rkserverapi.server.Store.Account;
import com.dalbetia.rkserverapi.server.Store.Msg;
import com.dalbetia.rkserverapi.server.Store.Shop;
import com.dalbetia.rkserverapi.server.Store.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers the v3.0 user routes, the v3.1 user routes and the store routes on the server, all
 * sharing one Store. The routes registered with true read the caller from r.account. v3.0 routes
 * answer with Res.state codes, and v3.1 routes with Res.ok or an HTTP-style Res.error.
 * Open-platform sign-in creates an inactive account, which joinPhone or realInfo later activates
 * or merges into an existing phone account, dropping the inactive one. Lists are paged through
 * page, and intOr halts a request with error 400 on a number it cannot parse.
 */
final class UserRoutes {
    private final Store s;

    private UserRoutes(Store s) {
        this.s = s;
    }

    static void register(RKServer srv, Store store) {
        UserRoutes u = new UserRoutes(store);
        String v0 = "/api-user/v3.0/user/";
        srv.get(v0 + "get_veri_code", false, r -> {
            if (empty(r.p("phoneNumber"))) {
                return Res.state(1, "请输入手机号");
            }
            store.sendCode(r.p("phoneNumber"));
            return Res.state(0, "验证码已发送");
        });
        srv.post(v0 + "register", false, u::register);
        srv.post(v0 + "find_password", false, u::findPassword);
        srv.post(v0 + "change_password", true, r -> {
            if (!r.account.password.equals(r.p("oldpassword"))) {
                return Res.state(1, "原密码错误");
            }
            r.account.password = r.p("password");
            return Res.state(0, "修改成功");
        });
        srv.post(v0 + "update_nickname", true, r -> {
            r.account.nickname = r.p("nickname");
            return Res.state(0, "修改成功");
        });
        srv.post(v0 + "update_gender", true, r -> {
            r.account.gender = Integer.parseInt(r.p("gender"));
            return Res.state(0, "修改成功");
        });
        srv.post(v0 + "update_headimg", true, r -> {
            Req.Part file = r.files.get("file");
            if (file == null || file.data.length == 0) {
                return Res.state(1, "请选择图片");
            }
            r.account.headimgUrl = u.saveFile(r, "head-" + r.account.id, file);
            JsonObject data = new JsonObject();
            data.addProperty("headImgUrl", r.account.headimgUrl);
            return Res.state(0, "上传成功", "data", data);
        });
        srv.get(v0 + "get_message", true, r -> {
            List<Msg> list = new ArrayList<>();
            for (Msg m : store.messages) {
                if (m.user.equals(r.account.id)) {
                    list.add(m);
                }
            }
            list.sort((a, b) -> b.createTime.compareTo(a.createTime));
            return Res.state(0, "", "data5", list);
        });
        srv.get(v0 + "delete_msg", true, r -> u.deleteMessages(r.account, List.of(r.p("msgId"))));
        srv.post(v0 + "delete_batch_msg", true, r -> {
            String ids = r.p("ids") == null ? "" : r.p("ids").replaceAll("[\\[\\]\\s]", "");
            return u.deleteMessages(r.account, ids.isEmpty() ? List.of() : Arrays.asList(ids.split(",")));
        });
        srv.get(v0 + "get_token", true, r -> {
            String[] t = store.issueAccessToken(r.account);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", t[0]);
            data.addProperty("token_type", "bearer");
            data.addProperty("refresh_token", t[1]);
            data.addProperty("expires_in", Long.parseLong(t[2]));
            data.addProperty("scope", "upload");
            return Res.state(0, "", "data", data);
        });
        srv.get("/api-user/v3.0/app/check_update", false, r -> Res.state(0, "", "data", store.app));
        srv.get("/api-ebike/v3.0/ue/get_ue_list", true, r -> {
            List<Vehicle> list = store.vehiclesOf(r.account);
            int size = intOr(r.p("pageCount"), 20);
            int from = Math.max(intOr(r.p("pageNo"), 1) - 1, 0) * size;
            JsonArray data = new JsonArray();
            for (Vehicle v : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
                data.add(ueInfo(v));
            }
            return Res.state(0, "", "data5", data);
        });

        String v1 = "/api-user/v3.1/";
        srv.get(v1 + "users/me", true, r -> Res.ok(u.userInfo(r.account)));
        srv.route("PUT", v1 + "users/location", true, r -> {
            r.account.lat = r.p("lat");
            r.account.lon = r.p("lon");
            return Res.ok(new JsonObject());
        });
        srv.route("PUT", v1 + "users/password", true, r -> {
            if (empty(r.p("password"))) {
                return Res.error(400, "请输入密码");
            }
            r.account.password = r.p("password");
            return Res.ok(new JsonObject());
        });
        srv.route("PUT", v1 + "users/real-info", true, u::realInfo);
        srv.route("PUT", v1 + "users/phone", true, u::bindPhone);
        srv.get(v1 + "users", false, r -> {
            JsonArray list = new JsonArray();
            for (Account a : store.accounts.values()) {
                if (a.lat != null && a.lon != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("lat", Double.parseDouble(a.lat));
                    o.addProperty("lon", Double.parseDouble(a.lon));
                    list.add(o);
                }
            }
            return Res.ok(page(list, r));
        });
        srv.get(v1 + "sms-codes", false, r -> {
            if (empty(r.p("mobile"))) {
                return Res.error(400, "请输入手机号");
            }
            store.sendCode(r.p("mobile"));
            return Res.ok(new JsonObject());
        });
        srv.post(v1 + "auth", false, r -> {
            JsonObject b = r.json();
            Account a = store.byPhone(str(b, "phoneNumber"));
            if (a == null || !a.password.equals(str(b, "password"))) {
                return Res.error(401, "用户名或者密码错误");
            }
            return Res.ok(u.tokenAnswer(a));
        });
        srv.post(v1 + "auth/open-platform", false, u::openPlatform);
        srv.post(v1 + "auth/bind-phone", true, u::bindPhoneOpenPlatform);

        srv.get("/api-ebike/v3.1/stores", false, u::stores);
        srv.get("/api-ebike/v3.1/stores/{storeId}", false, r -> {
            Shop shop = u.shop(r.vars.get("storeId"));
            return shop == null ? Res.error(404, "门店不存在") : Res.ok(shop);
        });
        srv.post("/api-ebike/v3.1/stores", true, u::becomeDealer);
        srv.post("/api-ebike/v3.1/stores/update", true, u::updateStore);
    }

    private Res register(Req r) {
        String phone = r.p("phoneNumber");
        if (empty(phone) || empty(r.p("password"))) {
            return Res.state(1, "请输入手机号和密码");
        }
        if (s.byPhone(phone) != null) {
            return Res.state(1, "该手机号已注册");
        }
        if (!s.checkCode(phone, r.p("veriCode"))) {
            return Res.state(1, "验证码错误");
        }
        Account a = new Account();
        a.id = s.newId();
        a.phone = phone;
        a.password = r.p("password");
        a.nickname = phone.substring(Math.max(0, phone.length() - 4));
        a.createTime = Store.fmt(System.currentTimeMillis());
        s.accounts.put(a.id, a);
        s.addMessage(a.id, 6, "欢迎注册，绑定您的车辆即可开始使用。", System.currentTimeMillis());
        return Res.state(0, "注册成功");
    }

    private Res findPassword(Req r) {
        Account a = s.byPhone(r.p("phoneNumber"));
        if (a == null) {
            return Res.state(1, "该手机号未注册");
        }
        if (!s.checkCode(a.phone, r.p("veriCode"))) {
            return Res.state(1, "验证码错误");
        }
        if (empty(r.p("newPassword"))) {
            return Res.state(1, "请输入新密码");
        }
        a.password = r.p("newPassword");
        return Res.state(0, "密码已重置");
    }

    private Res deleteMessages(Account a, List<String> ids) {
        int before = s.messages.size();
        s.messages.removeIf(m -> m.user.equals(a.id) && ids.contains(String.valueOf(m.id)));
        return before == s.messages.size() ? Res.state(1, "消息不存在") : Res.state(0, "删除成功");
    }

    /** GetAuthTokenResp: the token and the claims of its payload. */
    private JsonObject tokenAnswer(Account a) {
        String token = s.issueToken(a);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("status", a.active ? "ACTIVE" : "INACTIVE");
        o.add("user", Req.GSON.fromJson(new String(java.util.Base64.getDecoder().decode(token.split("\\.")[1]),
                java.nio.charset.StandardCharsets.UTF_8), JsonObject.class));
        return o;
    }

    /** A known open id signs in; an unknown one gets an inactive account that still needs a phone. */
    private Res openPlatform(Req r) {
        if (empty(r.p("openId")) || empty(r.p("openType"))) {
            return Res.error(400, "缺少开放平台账号");
        }
        Account a = s.byOpenId(r.p("openType"), r.p("openId"));
        if (a == null) {
            a = new Account();
            a.id = s.newId();
            a.openType = r.p("openType");
            a.openId = r.p("openId");
            a.nickname = r.p("nickname");
            a.headimgUrl = r.p("headimgurl");
            a.gender = intOr(r.p("gender"), 0);
            a.active = false;
            a.createTime = Store.fmt(System.currentTimeMillis());
            s.accounts.put(a.id, a);
        }
        return Res.ok(tokenAnswer(a));
    }

    /** The open-platform account takes a phone: an existing phone account (right password) or a new one. */
    private Res bindPhoneOpenPlatform(Req r) {
        String phone = r.p("phoneNumber");
        if (empty(phone) || empty(r.p("password"))) {
            return Res.error(400, "请输入手机号和密码");
        }
        Account target = joinPhone(r.account, phone, r.p("password"));
        if (target == null) {
            return Res.error(400, "密码错误");
        }
        return Res.ok(tokenAnswer(target));
    }

    /** Joins the caller's open id to the phone's account; null when that account's password differs. */
    private Account joinPhone(Account caller, String phone, String password) {
        Account owner = s.byPhone(phone);
        if (owner == null || owner == caller) {
            caller.phone = phone;
            if (!empty(password)) {
                caller.password = password;
            }
            caller.active = true;
            return caller;
        }
        if (password == null || !password.equals(owner.password)) {
            return null;
        }
        owner.openType = caller.openType;
        owner.openId = caller.openId;
        if (!caller.active) {
            s.accounts.remove(caller.id);
        }
        return owner;
    }

    private Res bindPhone(Req r) {
        String phone = r.p("phoneNumber");
        if (empty(phone)) {
            return Res.error(400, "请输入手机号");
        }
        Account owner = s.byPhone(phone);
        if (owner != null && owner != r.account && empty(r.p("password"))) {
            return Res.error(406, "该手机号已注册，请输入密码");
        }
        return joinPhone(r.account, phone, r.p("password")) == null ? Res.error(400, "密码错误") : Res.ok(new JsonObject());
    }

    /** Real-name info; a phone given with it must come with the code sent to it (the phone check). */
    private Res realInfo(Req r) {
        String phone = r.p("phoneNumber");
        Account a = r.account;
        if (!empty(phone)) {
            if (!s.checkCode(phone, r.p("smsVerifyCode"))) {
                return Res.error(400, "验证码错误");
            }
            Account owner = s.byPhone(phone);
            if (owner != null && owner != a) {
                owner.openType = a.openType;
                owner.openId = a.openId;
                if (!a.active) {
                    s.accounts.remove(a.id);
                }
                a = owner;
            }
            a.phone = phone;
            a.active = true;
        }
        if (!empty(r.p("realname"))) {
            a.realname = r.p("realname");
        }
        if (!empty(r.p("identityNumber"))) {
            a.identityNumber = r.p("identityNumber");
        }
        if (!empty(r.p("storeId"))) {
            if (shop(r.p("storeId")) == null) {
                return Res.error(404, "门店不存在");
            }
            a.storeId = r.p("storeId");
        }
        return Res.ok(new JsonObject());
    }

    private JsonObject userInfo(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("realname", a.realname);
        o.addProperty("identityNumber", a.identityNumber);
        o.addProperty("headimgUrl", a.headimgUrl);
        o.addProperty("nickname", a.nickname);
        o.addProperty("phoneNumber", a.phone);
        o.addProperty("storeId", a.storeId);
        o.addProperty("gender", a.gender);
        Shop shop = a.storeId == null ? null : shop(a.storeId);
        if (shop != null) {
            JsonObject e = new JsonObject();
            e.addProperty("id", shop.id);
            e.addProperty("name", shop.name);
            e.addProperty("contact", shop.contact);
            e.addProperty("address", shop.address);
            e.addProperty("businessLicense", "");
            o.add("ebikeStoreEntity", e);
        }
        return o;
    }

    static JsonObject ueInfo(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("ueSn", v.sn);
        o.addProperty("mac", v.mac);
        o.addProperty("mac2", v.mac);
        o.addProperty("orderId", v.orderId);
        o.addProperty("nickname", v.nickname);
        o.addProperty("photoUrl", v.photoUrl);
        o.addProperty("vehicleTypeId", v.model);
        return o;
    }

    private Shop shop(String id) {
        for (Shop shop : s.shops) {
            if (String.valueOf(shop.id).equals(id)) {
                return shop;
            }
        }
        return null;
    }

    private Res stores(Req r) {
        List<String> types = r.p("type") == null ? null : Arrays.asList(r.p("type").split(","));
        JsonArray list = new JsonArray();
        for (Shop shop : s.shops) {
            if ((types == null || types.contains(String.valueOf(shop.type)))
                    && (empty(r.p("name")) || shop.name.contains(r.p("name")))
                    && (empty(r.p("cityCode")) || r.p("cityCode").equals(shop.cityCode) || r.p("cityCode").equals(shop.city))   // the app sends the city name
                    && (empty(r.p("province")) || r.p("province").equals(shop.province))
                    && (empty(r.p("city")) || r.p("city").equals(shop.city))) {
                list.add(Req.GSON.toJsonTree(shop));
            }
        }
        return Res.ok(page(list, r));
    }

    private Res becomeDealer(Req r) {
        if (empty(r.p("name")) || empty(r.p("contact"))) {
            return Res.error(400, "请填写门店名称和联系电话");
        }
        for (Shop shop : s.shops) {
            if (r.account.id.equals(shop.owner)) {
                return Res.error(400, "您已申请过门店");
            }
        }
        Shop shop = new Shop();
        shop.id = s.shops.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        shop.owner = r.account.id;
        shop.type = intOr(r.p("type"), 0);
        fillShop(r, shop, "logoFile");
        s.shops.add(shop);
        r.account.storeId = String.valueOf(shop.id);
        r.account.roles = "DEALER,USER";
        return Res.ok(shop);
    }

    private Res updateStore(Req r) {
        Shop shop = shop(r.p("id"));
        if (shop == null) {
            return Res.error(404, "门店不存在");
        }
        if (!r.account.id.equals(shop.owner)) {
            return Res.error(403, "无权修改该门店");
        }
        fillShop(r, shop, "file");
        return Res.ok(shop);
    }

    private void fillShop(Req r, Shop shop, String filePart) {
        shop.name = or(r.p("name"), shop.name);
        shop.brands = or(r.p("brands"), shop.brands);
        shop.contact = or(r.p("contact"), shop.contact);
        shop.contactName = or(r.p("contactName"), shop.contactName);
        shop.openStartTime = or(r.p("openStartTime"), shop.openStartTime);
        shop.openEndTime = or(r.p("openEndTime"), shop.openEndTime);
        shop.lat = r.p("lat") == null ? shop.lat : Double.parseDouble(r.p("lat"));
        shop.lon = r.p("lon") == null ? shop.lon : Double.parseDouble(r.p("lon"));
        shop.province = or(r.p("province"), shop.province);
        shop.city = or(r.p("city"), shop.city);
        shop.county = or(r.p("county"), shop.county);
        shop.address = or(r.p("address"), shop.address);
        Req.Part logo = r.files.get(filePart);
        if (logo != null && logo.data.length > 0) {
            shop.logo = saveFile(r, "store-" + shop.id, logo);
        }
    }

    /** Keeps an uploaded file and gives the URL it is served at (GET /files/{name}). */
    private String saveFile(Req r, String stem, Req.Part part) {
        int dot = part.fileName.lastIndexOf('.');
        String name = stem + "-" + System.nanoTime() + (dot < 0 ? "" : part.fileName.substring(dot));
        s.files.put(name, part.data);
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host) + "/files/" + name;
    }

    /** {"list": the page of the list the request asks for (page from 1, limit)}. */
    static JsonObject page(JsonArray all, Req r) {
        int limit = intOr(r.p("limit"), 20);
        int from = (Math.max(intOr(r.p("page"), 1), 1) - 1) * limit;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", all.size());
        return o;
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String or(String v, String fallback) {
        return empty(v) ? fallback : v;
    }

    static int intOr(String v, int fallback) {
        try {
            return empty(v) ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Halt(Res.error(400, "参数错误: " + v));
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
