/*
 * Before each test, starts a local HttpServer on a free loopback port, points the rk.server
 * property at it and sets RKServerApi's cached API fields to null. After each test, it stops the
 * server, restores the property and clears those fields again. The protected endpoints answer 200
 * only when the Authorization header equals FRESH and 401 otherwise. The auth endpoint always
 * returns FRESH as the token, and bind-phone always answers 406 with an error body. A user holding
 * a stale token is stored first, so each call starts from an expired token.
 */
package com.dalbetia.rkserverapi.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.exception.RetrofitException;
import com.dalbetia.rkserverapi.exception.TokenOutError;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;

/** Errors of server calls against a local HTTP answer: mapping, re-login and retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorMappingTest {
    /**
     * A three-part token whose middle part is the Base64 of {"sub":"u1"}; the handlers accept
     * exactly this string.
     */
    private static final String FRESH = "h." + Base64.encodeToString("{\"sub\":\"u1\"}".getBytes(), Base64.NO_WRAP) + ".s";
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String previous;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api-user/v3.1/users/me", ex -> answer(ex, FRESH.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, "{\"id\":\"u1\",\"nickname\":\"骑手\"}"));
        server.createContext("/api-order/v3.1/sim-products", ex -> answer(ex, FRESH.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, "{\"list\":[{\"id\":3,\"name\":\"30元\",\"price\":30}]}"));
        server.createContext("/api-user/v3.1/auth", ex -> answer(ex, 200, "{\"token\":\"" + FRESH + "\"}"));
        server.createContext("/api-user/v3.1/auth/bind-phone", ex -> answer(ex, 406, "{\"error\":{\"code\":406,\"msg\":\"手机号已绑定\"}}"));
        server.start();
        // The old value is kept so stopServer can restore or clear it, leaving later tests
        // unaffected.
        previous = System.getProperty("rk.server");
        System.setProperty("rk.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        resetApis();
        User user = new User();
        user.setUserId("u1");
        user.setPhoneNumber("13800000000");
        user.setPassword("secret");
        user.setOpenType("wx");
        user.setToken("stale");
        // The token "stale" is rejected with 401 by every handler except the auth ones, which
        // pushes each call onto the expired-token path.
        RealmManager.saveUser(context, user);
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        if (previous == null) {
            System.clearProperty("rk.server");
        } else {
            System.setProperty("rk.server", previous);
        }
        resetApis();
    }

    @Test
    public void errorsComeOutAsRetrofitExceptionWithTheOriginalCause() throws Exception {
        assertTrue(failure(RKServerApi.getUserApi(context).getUserDetail("stale")).getCause() instanceof TokenOutError);

        RetrofitException http = failure(RKServerApi.getUserApi(context).bindPhoneWithOpenPlatform("stale", "1", "2"));
        assertTrue(http.getCause() instanceof HttpException);
        assertEquals("手机号已绑定", http.getErrorBodyAs(GetAuthTokenResp.class).getError().getMsg());

        // Opening and closing a ServerSocket on port 0 gives a port with nothing listening, so the
        // next call cannot connect and its cause is an IOException.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("rk.server", "http://127.0.0.1:" + closedPort + "/");
        // The fields are cleared again, since the API objects were built for the previous address.
        resetApis();
        assertTrue(failure(RKServerApi.getUserApi(context).getUserDetail("stale")).getCause() instanceof IOException);
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() {
        // ReLoginFunc: phone sign-in with the stored password, then the call again.
        assertEquals("骑手", RKServices.getUserService().getUserDetail(context, DataSource.SERVER).toBlocking().first().getNickname());
        // The retry stored the token that auth returned, in place of "stale".
        assertEquals(FRESH, RealmManager.queryUser(context).getToken());

        // RetryWhenErrorFunc: open-platform sign-in, then the call again.
        User user = RealmManager.queryUser(context);
        // The stale token is put back so the next call hits 401 again and goes through the
        // open-platform retry.
        user.setToken("stale");
        RealmManager.saveUser(context, user);
        assertEquals("30元", RKServices.getOrderService().getSimChargeProducts(context, DataSource.SERVER).toBlocking().first().getList().get(0).getName());
    }

    /**
     * Blocks for the first item and returns the RetrofitException that comes out. Any other
     * exception propagates and fails the test, and a call that succeeds fails with "no error".
     */
    private static RetrofitException failure(rx.Observable<?> call) {
        try {
            call.toBlocking().first();
        } catch (RetrofitException e) {
            return e;
        }
        fail("no error");
        // fail throws, so this return is never reached.
        return null;
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // The length is the UTF-8 byte count rather than the string length, because the bodies
        // hold Chinese text.
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        // Closing completes the exchange and releases its streams.
        ex.close();
    }

    private static void resetApis() throws Exception {
        // Each named static field is cleared by reflection. A name that does not exist throws
        // NoSuchFieldException and fails setup or teardown.
        for (String name : new String[]{"userApi", "ueApi", "orderApi", "uploadApi", "payApi"}) {
            Field f = RKServerApi.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
