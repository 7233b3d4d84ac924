/*
 * Calls the app's user, vehicle and upload services directly against a local RKServer, then checks
 * both the answers and the server's store. It covers registration with the code the store issued,
 * sign-in, binding a seeded vehicle, power-on, a status upload and the error paths. Each test gets
 * a fresh server in start and loses it in stop, and resetApis clears RKServerApi's static API
 * fields on both sides so no test reuses an API instance made in another. first blocks on each
 * service Observable, so every call has finished before the next assertion runs.
 */
package com.dalbetia.rkserverapi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.content.VeriCodeType;
import com.dalbetia.rkserverapi.exception.TokenOutError;
import com.dalbetia.rkserverapi.model.CarInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rx.Observable;

/** The app's services against the REST server stand-in: accounts, binding, commands, error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestServerTest {
    /**
     * Robolectric's application, passed to every service call and to RealmManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RKServer server;

    @Before
    public void start() throws Exception {
        // The server is started before the API fields are cleared, so any API instance built
        // afterwards is built while this server runs.
        server = RKServer.startLocal();
        resetApis();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // Removes the property named by RKServer.PROPERTY as well as stopping the server, then
        // clears the API fields again so nothing built during this test is left for the next one.
        System.clearProperty(RKServer.PROPERTY);
        resetApis();
    }

    @Test
    public void registerWithTheSentCodeThenLogInKeepsTheToken() {
        // A state of 0 marks success in each BaseResp answer checked in this class.
        assertEquals(0, first(RKServices.getUserService().getVeriCode(context, "13911112222", VeriCodeType.RA)).getState());
        // lastCode reads the last code the server's store issued for this phone; register sends it
        // back.
        String code = server.store().lastCode("13911112222");
        assertEquals(0, first(RKServices.getUserService().register(context, "13911112222", "pw2222", code)).getState());

        GetAuthTokenResp resp = first(RKServices.getUserService().getAuthToken(context, "13911112222", "pw2222"));
        // getAuthToken also stores the signed-in user locally, so the kept token must match the
        // answer and the kept user id must match the server's account.
        User saved = RealmManager.queryUser(context);
        assertEquals(resp.getToken(), saved.getToken());
        assertEquals(server.store().byPhone("13911112222").id, saved.getUserId());
    }

    @Test
    public void bindingASeededVehicleListsIt() {
        first(RKServices.getUserService().getAuthToken(context, "13800000003", "123456"));
        // 201 answers a successful bind, after which the vehicle list holds the bound vehicle with
        // its serial and MAC.
        assertEquals(201, first(RKServices.getUeService().addUserEbike(context, "B180600002", "defaultModel")).code());

        // With arguments 0 and 999 and DataSource.SERVER, the first entry is the vehicle just
        // bound, the only one this account has.
        UeInfo ue = first(RKServices.getUserService().getUEList(context, 0, 999, DataSource.SERVER)).getData5().get(0);
        assertEquals("B180600002", ue.getUeSn());
        assertEquals("C8:FD:19:40:00:02", ue.getMac2());
        // a rental vehicle is not bound this way
        assertEquals(400, first(RKServices.getUeService().addUserEbike(context, "B180600003", "defaultModel")).code());
    }

    @Test
    public void powerOnPutsTheVehicleInP() {
        first(RKServices.getUserService().getAuthToken(context, "13800000001", "123456"));
        assertEquals(0, first(RKServices.getUeService().getCarInfo(context, "B180600001")).getData().getLockStatus());

        // Power-on answers 200, and lock status then reads 2 where it read 0 before.
        assertEquals(200, first(RKServices.getUeService().poweron(context, "B180600001")).code());
        assertEquals(2, first(RKServices.getUeService().getCarInfo(context, "B180600001")).getData().getLockStatus());
        // someone else's vehicle refuses the command
        assertEquals(403, first(RKServices.getUeService().poweron(context, "P180600001")).code());
    }

    @Test
    public void statusUploadMovesTheVehicleOnAndAddsToItsRides() {
        first(RKServices.getUserService().getAuthToken(context, "13800000001", "123456"));
        // The day's ride total before the upload; getTotalMiles gives a string, hence the parse.
        double before = Double.parseDouble(first(RKServices.getUeService().getTodayRideStatistics(context, DataSource.SERVER)).getTotalMiles());

        // Checked first so the 0 read after the upload is a change, not the seeded value.
        assertEquals(1, first(RKServices.getUeService().getCarInfo(context, "B180600001")).getData().getFault());

        // travelMiles is read as hexadecimal: "00000508" becomes 0x508, or 1288, as the
        // getTotalMilesValue assertion shows; carStatus "03" becomes lock status 3.
        String status = "{\"ccSn\":\"B180600001\",\"voltage\":\"1388\",\"travelMiles\":\"00000508\",\"carStatus\":\"03\","
                + "\"carFault\":\"00000000000000000000\"}";
        assertEquals(0, first(RKServices.getUploadService().dataUpload(context, status)).getState());
        CarInfo info = first(RKServices.getUeService().getCarInfo(context, "B180600001")).getData();
        assertEquals(0, info.getFault());   // the device's report of no fault replaces the seeded one
        assertEquals("00000000000000000000", first(RKServices.getUeService().getCarFault(context, "B180600001")).getData().getFault());
        assertEquals(50.0, info.getVoltage(), 0.01);
        assertEquals(0x508, info.getTotalMilesValue());
        assertEquals(3, info.getLockStatus());
        double after = Double.parseDouble(first(RKServices.getUeService().getTodayRideStatistics(context, DataSource.SERVER)).getTotalMiles());
        // The ride total grows by the reported mileage less 1286: 1288 - 1286 = 2 on top of the
        // value read before the upload.
        assertEquals(before + 0x508 - 1286, after, 0.01);
    }

    @Test
    public void wrongCodeWrongPasswordAndExpiredToken() {
        first(RKServices.getUserService().getVeriCode(context, "13933334444", VeriCodeType.RA));
        // A code other than the one issued makes register answer with a message rather than fail
        // the Observable.
        BaseResp wrongCode = first(RKServices.getUserService().register(context, "13933334444", "pw", "000000x"));
        assertEquals("验证码错误", wrongCode.getMessage());

        try {
            // A wrong password fails the Observable; toBlocking rethrows it as a RuntimeException
            // whose cause is the service's TokenOutError.
            first(RKServices.getUserService().getAuthToken(context, "13800000001", "wrong"));
            fail("a wrong password signs in");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof TokenOutError);
            assertEquals("token超时", e.getMessage());    // what the login screen shows as a wrong password
        }

        first(RKServices.getUserService().getAuthToken(context, "13800000001", "123456"));
        String before = RealmManager.queryUser(context).getToken();
        // Expires the server's tokens so the next call takes the sign-in-again path.
        server.store().expireTokens();
        // the expired token answers 401; the service signs in again with the kept password and retries
        assertEquals("13800000001", first(RKServices.getUserService().getUserDetail(context, DataSource.SERVER)).getPhoneNumber());
        // A different stored token shows the service signed in again rather than the old token
        // still passing.
        assertNotEquals(before, RealmManager.queryUser(context).getToken());
    }

    private static <T> T first(Observable<T> observable) {
        // Blocks until the first item arrives; an error from the Observable is thrown here
        // instead.
        return observable.toBlocking().first();
    }

    private static void resetApis() throws Exception {
        // Each of the five names must be a static field of RKServerApi; getDeclaredField throws
        // for any other name, which fails the set-up.
        for (String name : new String[]{"userApi", "ueApi", "orderApi", "uploadApi", "payApi"}) {
            Field f = RKServerApi.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
