/*
 * Runs the BLE client inside Robolectric against a controller registered at one MAC address,
 * checking authentication, status, lock and unlock, faults, the request queue limit and a reply
 * that cannot be parsed. setUp builds the client with an auth-code creator that posts the current
 * authCode field, so a test can change the code before its request. Each request is an Observable
 * driven to its end by run, which idles the main looper while it waits.
 */
package com.garvatec.ble.toolbox;

import android.app.Application;
import android.os.Looper;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import standin.device.BikeController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RkBluetoothClientTest {

    private static final String MAC = "C8:FD:19:4A:0B:21";

    private BikeController bike;
    /**
     * Volatile because the creator in queueFullAndCancelledRequest reads it on its own thread;
     * wrongCodeFailsAuthentication replaces it before any request.
     */
    private volatile String authCode;
    private RkBluetoothClient client;
    private Rk4103ApiService service;

    @Before
    public void setUp() throws Exception {
        bike = BikeController.install(MAC);
        authCode = BikeController.authCodeFor(MAC);
        client = build(deliverer -> deliverer.postAuthCode(authCode, 0, null));
        service = client.getRk4103ApiService();
    }

    /** As WisdomFennonorApplication.initBleSdk builds it. */
    private static RkBluetoothClient build(AuthCodeCreator creator) throws Exception {
        BleLog.setDEBUG(true);
        RkBluetoothClient client = RkBluetoothClient.create(RuntimeEnvironment.getApplication());
        // A queue of 1 is what lets queueFullAndCancelledRequest overflow it with two waiting
        // requests.
        client.setQueueSize(1);
        client.getRk4103ApiService().setAuthCodeCreator(creator);
        client.getRk44xxApiService().setAuthCodeCreator(creator);
        return client;
    }

    @Test
    public void authenticatesWithTheIssuedCodeAndReadsStatus() throws Throwable {
        List<AuthResult> results = new ArrayList<>();
        client.observeAuthResult().subscribe(results::add);

        VehicleStatus status = await(service.getVehicleStatus(MAC));

        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals(MAC, results.get(0).getConnectedDeviceAddress());
        assertEquals(0, status.getCarStatus());
        assertEquals(bike.getMileage(), status.getTotalMileage());
        // 32 hex characters means the status reply holds 16 bytes.
        assertEquals(32, status.toHexString().length());
    }

    @Test
    public void wrongCodeFailsAuthentication() throws Throwable {
        authCode = "00112233445566778899";
        List<AuthResult> results = new ArrayList<>();
        client.observeAuthResult().subscribe(results::add);

        Throwable error = awaitError(service.unlock(MAC));

        // The controller stays locked with no key command counted, so no unlock reached it after
        // authentication failed.
        assertTrue(error instanceof AuthFailureError);
        assertFalse(results.get(0).isSuccess());
        assertTrue(bike.isLocked());
        assertEquals(0, bike.getKeyCommands());
    }

    @Test
    public void unlockAndLockChangeTheStatus() throws Throwable {
        assertTrue(await(service.unlock(MAC)).isSuccess());
        assertEquals(1, await(service.getVehicleStatus(MAC)).getCarStatus());
        assertFalse(bike.isLocked());

        assertTrue(await(service.lock(MAC)).isSuccess());
        assertEquals(0, await(service.getVehicleStatus(MAC)).getCarStatus());
    }

    @Test
    public void readsFaults() throws Throwable {
        bike.faults().setCbBeam(1);
        bike.faults().setEcuCommunication(1);

        RK4103Fault fault = await(service.getFault(MAC));

        assertEquals(0, fault.getStatus());
        assertEquals(1, fault.getCbBeam());
        assertEquals(0, fault.getCbNearLight());
        assertEquals(1, fault.getEcuCommunication());
        // 22 hex characters means the fault reply holds 11 bytes.
        assertEquals(22, fault.toHexString().length());
        // With faults set, the status reply reports a fault indication of 1.
        assertEquals(1, await(service.getVehicleStatus(MAC)).getFaultIndication());
    }

    @Test
    public void queueFullAndCancelledRequest() throws Throwable {
        // release holds the creator's thread for up to 10 s, so the first request stays with the
        // worker until release.countDown(); if it is never counted down, the code is still posted
        // after 10 s.
        CountDownLatch release = new CountDownLatch(1);
        // The first request holds the worker while its auth code is awaited.
        client = build(deliverer -> new Thread(() -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            deliverer.postAuthCode(authCode, 0, null);
        }).start());
        service = client.getRk4103ApiService();

        AtomicReference<VehicleStatus> first = new AtomicReference<>();
        service.getVehicleStatus(MAC).subscribe(first::set);
        // Waiting until nothing is enqueued ensures the first request has left the queue, so only
        // the requests after it count as waiting.
        waitUntilRunning();
        // A lock given up while it waits is never sent.
        Subscription lock = service.lock(MAC).subscribe();
        lock.unsubscribe();
        // Calls in one millisecond build equal keys; neither may cancel the other.
        service.getVehicleStatus(MAC).subscribe();
        // cache() lets this subscription and the one inside await share one request, so it is
        // queued once and its reply reaches both.
        Observable<VehicleStatus> last = service.getVehicleStatus(MAC).cache();
        last.subscribe();
        // Two requests wait, more than the queue size of 1.
        assertTrue(awaitError(service.getVehicleStatus(MAC)) instanceof QueueBeFullError);

        // Releasing the code lets the first request finish and the worker go on to the queued
        // status requests.
        release.countDown();
        assertEquals(0, await(last).getCarStatus());

        assertEquals(0, first.get().getCarStatus());
        assertEquals(0, bike.getKeyCommands());
    }

    @Test
    public void replyThatFailsToParse() throws Throwable {
        // The controller holds no battery parameters, so its reply has no content.
        assertTrue(awaitError(service.getBatteryParameter(MAC)) instanceof ParseError);
    }

    /**
     * Reads the private mRequestQueue by reflection and polls its waiting count every 5 ms,
     * failing the test after 5 s.
     */
    private void waitUntilRunning() throws Exception {
        // The worker has taken the first request once nothing is waiting any more.
        Object queue = field(client, "mRequestQueue");
        long end = System.currentTimeMillis() + 5000;
        while (((com.garvatec.ble.RequestQueue) queue).getEnqueuedNumber() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("the worker never took the request");
            }
            Thread.sleep(5);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class of owner, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Gives the last value emitted, or null if the Observable completes empty, and rethrows any
     * error it ended with.
     */
    private static <T> T await(Observable<T> observable) throws Throwable {
        Object[] result = run(observable);
        if (result[1] != null) {
            throw (Throwable) result[1];
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /**
     * Fails the test when the Observable ends without an error, naming the last value it gave.
     */
    private static Throwable awaitError(Observable<?> observable) throws Throwable {
        Object[] result = run(observable);
        if (result[1] == null) {
            fail("expected an error, got " + result[0]);
        }
        return (Throwable) result[1];
    }

    /** Subscribes and runs the main looper until the Observable ends (at most 20 s). */
    private static Object[] run(Observable<?> observable) throws InterruptedException {
        // Slot 0 holds the last value and slot 1 the error; error and completion both count the
        // latch down, a value alone does not.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        observable.subscribe(v -> result[0] = v, e -> {
            result[1] = e;
            done.countDown();
        }, done::countDown);
        long end = System.currentTimeMillis() + 20000;
        // Robolectric runs tasks posted to the main looper only when it is idled, so each 5 ms
        // wait is followed by idle(); without it, results delivered on the main thread would never
        // arrive.
        while (!done.await(5, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no answer within 20 s");
            }
        }
        return result;
    }
}
