package com.garvatec.ble.toolbox;

import android.content.Context;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.BleError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleUtil;
import com.garvatec.ble.DefaultRetryPolicy;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Carries out requests on the RequestQueue's worker thread: connects to the request's device by
 * MAC (one shared connection, kept until closeConnection or a drop), authenticates with the code
 * the request's AuthCodeCreator supplies, subscribes the notifications of notificationUUIDs, then
 * writes or reads the request's characteristic and hands the first reply that
 * effectiveResponse accepts to the request. A request without an AuthCodeCreator goes out on the
 * connection as it is.
 */
public abstract class BasicBle {

    /** The error message when the device cannot be connected. */
    public static final String UNCONNECT_SCANED_DEVICE = "UNCONNECT_SCANED_DEVICE";

    private static final long CONNECT_TIMEOUT_MS = 20000;
    private static final long AUTH_CODE_TIMEOUT_MS = 20000;
    private static final long AUTH_TIMEOUT_MS = 10000;
    private static final long SETUP_TIMEOUT_MS = 5000;

    protected Observable<RxBleConnection> connectionObservable;
    protected volatile BleRequest<?> request;
    protected volatile Throwable throwable;

    private final Context context;
    private RxBleClient rxBleClient;
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> connectionState =
            BehaviorSubject.create(RxBleConnection.RxBleConnectionState.DISCONNECTED);
    private final LinkedBlockingQueue<BleResponse> responses = new LinkedBlockingQueue<>();
    private final Object lock = new Object();
    private String connectedMac;
    private PublishSubject<Void> disconnectTrigger;
    private CompositeSubscription connectionSubscriptions;
    private volatile boolean connectionAlive;
    private volatile boolean authenticated;

    public BasicBle(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sends the auth code and releases the semaphore once the outcome is known; a failure is left
     * in {@link #throwable}.
     */
    protected abstract void dealAuth(String authCode, int mtu, Semaphore semaphore);

    /** The characteristics whose notifications are listened to on every connection. */
    protected abstract String[] notificationUUIDs();

    /**
     * Whether bytes from characteristic {@code uuid} answer the current request. dataValue is
     * BleResponse.WRITE, READ or NOTIFICATION.
     */
    protected abstract boolean effectiveResponse(String uuid, int dataValue, byte[] data);

    /**
     * Runs one request to its end: its reply or its error is delivered before this returns.
     */
    public void perform(BleRequest<?> bleRequest) {
        request = bleRequest;
        try {
            connect(BleUtil.getMacAddress(bleRequest.getTarget()));
            if (bleRequest.getAuthCodeCreator() != null && !authenticated) {
                authenticate(bleRequest.getAuthCodeCreator());
            }
            BleResponse response = send(bleRequest);
            if (response != null) {
                bleRequest.deliverResponse(response);
            }
        } catch (BleError e) {
            bleRequest.deliverError(e);
        } catch (InterruptedException e) {
            bleRequest.deliverError(new BleError(e));
        } catch (RuntimeException e) {
            BleLog.e("request failed", e);
            bleRequest.deliverError(new BleError(e));
        }
    }

    private void connect(String mac) throws BleError, InterruptedException {
        synchronized (lock) {
            if (connectionAlive && mac.equalsIgnoreCase(connectedMac)) {
                return;
            }
        }
        closeConnection();
        if (rxBleClient == null) {
            rxBleClient = RxBleClient.create(context);
        }
        RxBleDevice device = rxBleClient.getBleDevice(mac.toUpperCase(Locale.US));
        PublishSubject<Void> trigger = PublishSubject.create();
        CompositeSubscription subscriptions = new CompositeSubscription();
        Observable<RxBleConnection> shared = device.establishConnection(false)
                .takeUntil(trigger)
                .compose(new ConnectionSharingAdapter());
        synchronized (lock) {
            connectionObservable = shared;
            disconnectTrigger = trigger;
            connectionSubscriptions = subscriptions;
            connectedMac = mac;
            authenticated = false;
            connectionAlive = true;
        }
        subscriptions.add(device.observeConnectionStateChanges()
                .subscribe(connectionState::onNext, e -> BleLog.e("connection state", e)));
        subscriptions.add(shared.subscribe(connection -> BleLog.d("connected " + mac),
                e -> {
                    BleLog.e("connection lost", e);
                    connectionAlive = false;
                }, () -> connectionAlive = false));
        try {
            shared.first().timeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS).toBlocking().single();
        } catch (RuntimeException e) {
            closeConnection();
            throw new BleError(UNCONNECT_SCANED_DEVICE, e);
        }
        String[] uuids = notificationUUIDs();
        CountDownLatch ready = new CountDownLatch(uuids.length);
        for (String uuid : uuids) {
            // Counted once the notifications are subscribed (merge subscribes them first), so no
            // reply to a later write can come before anyone listens.
            subscriptions.add(shared.flatMap(c -> c.setupNotification(UUID.fromString(uuid)))
                    .flatMap(notifications -> Observable.merge(notifications,
                            Observable.<byte[]>empty().doOnCompleted(ready::countDown)))
                    .subscribe(bytes -> offer(uuid, BleResponse.NOTIFICATION, bytes), e -> {
                        BleLog.e("notification " + uuid, e);
                        ready.countDown();
                    }));
        }
        ready.await(SETUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    private void authenticate(AuthCodeCreator creator) throws BleError, InterruptedException {
        CountDownLatch delivered = new CountDownLatch(1);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        AuthCodeDeliverer deliverer = (authCode, mtu, error) -> {
            if (answer.compareAndSet(null, new Object[]{authCode, mtu, error})) {
                delivered.countDown();
            }
        };
        try {
            creator.createAuthCode(deliverer);
        } catch (RuntimeException e) {
            throw new BleError(e);
        }
        if (!delivered.await(AUTH_CODE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new BleError("获取鉴权码超时");
        }
        Object[] result = answer.get();
        if (result[2] != null) {
            throw (BleError) result[2];
        }
        String authCode = (String) result[0];
        int mtu = (Integer) result[1];
        if (authCode == null) {
            throw new BleError("获取鉴权码失败");
        }
        if (mtu > 0) {
            try {
                connectionObservable.first().flatMap(c -> c.requestMtu(mtu))
                        .timeout(SETUP_TIMEOUT_MS, TimeUnit.MILLISECONDS).toBlocking().single();
            } catch (RuntimeException e) {
                BleLog.e("mtu " + mtu, e);
            }
        }
        Semaphore semaphore = new Semaphore(0);
        throwable = null;
        dealAuth(authCode, mtu, semaphore);
        if (!semaphore.tryAcquire(AUTH_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new AuthFailureError("鉴权超时");
        }
        Throwable failure = throwable;
        if (failure != null) {
            throw failure instanceof BleError ? (BleError) failure : new AuthFailureError(failure.getMessage(), failure);
        }
        authenticated = true;
    }

    /**
     * Sends the request and waits for an accepted reply, resending after each time-out while the
     * retry policy allows. Null if the request is cancelled meanwhile.
     */
    private BleResponse send(BleRequest<?> bleRequest) throws BleError, InterruptedException {
        String characteristic = BleUtil.getCharacteristic(bleRequest.getTarget());
        UUID uuid = UUID.fromString(characteristic);
        boolean read = bleRequest.getMethod() == BleRequest.METHOD_READ;
        DefaultRetryPolicy policy = bleRequest.getRetryPolicy();
        while (true) {
            responses.clear();
            AtomicReference<Throwable> failure = new AtomicReference<>();
            connectionObservable.first()
                    .flatMap(c -> read ? c.readCharacteristic(uuid) : c.writeCharacteristic(uuid, bleRequest.getData()))
                    .subscribe(bytes -> offer(characteristic, read ? BleResponse.READ : BleResponse.WRITE, bytes),
                            failure::set);
            long deadline = System.currentTimeMillis() + policy.getCurrentTimeout();
            long remaining;
            while ((remaining = deadline - System.currentTimeMillis()) > 0 && failure.get() == null) {
                if (bleRequest.isCanceled()) {
                    return null;
                }
                BleResponse response = responses.poll(Math.min(remaining, 100), TimeUnit.MILLISECONDS);
                if (response != null && effectiveResponse(response.uuid, response.dataValue, response.data)) {
                    return response;
                }
            }
            if (!policy.retry()) {
                throw failure.get() != null ? new BleError(failure.get()) : new BleError("蓝牙响应超时");
            }
        }
    }

    private void offer(String uuid, int dataValue, byte[] data) {
        if (request != null) {
            responses.offer(new BleResponse(uuid, dataValue, data));
        }
    }

    /**
     * Drops the connection; the next request connects again.
     */
    public void closeConnection() {
        PublishSubject<Void> trigger;
        CompositeSubscription subscriptions;
        synchronized (lock) {
            trigger = disconnectTrigger;
            subscriptions = connectionSubscriptions;
            disconnectTrigger = null;
            connectionSubscriptions = null;
            connectedMac = null;
            connectionAlive = false;
            authenticated = false;
        }
        if (trigger != null) {
            trigger.onNext(null);
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        connectionState.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTED);
    }

    /**
     * The connection state of whichever device is current; it can be subscribed before any
     * connection and starts with the present state.
     */
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() throws BleError {
        return connectionState.asObservable().distinctUntilChanged();
    }
}
