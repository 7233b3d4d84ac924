/*
 * Turns RK4102 key commands, status and fault reads, parameter reads and writes, and
 * firmware-upgrade steps into BLE requests on a shared RequestQueue, and returns each reply as an
 * RxJava 1 Observable. Every Observable-returning method first checks the queue's enqueued count.
 * Only when the Observable is subscribed does it build a target from the address, the sync-data
 * service and a characteristic, encode a payload, attach the current AuthCodeCreator and a reply
 * parser, record the request in a map and enqueue it. A reply produces one value and completion,
 * and a request error produces onError. Unsubscribing cancels a request whose response has not yet
 * arrived and removes its map entry. Parameter getters and setters use SPIRIT_WRT_PARAM with a
 * leading 0 or 1 and a number that each get/set pair shares, while upgrade steps use
 * SPIRIT_UEUPGRADE and SPIRIT_UEUPGRADE_DATA.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BitConvert;
import com.garvatec.ble.BleUtil;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.RK4102BleParamUtils;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.Response;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion4102;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.IdentityHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Holds only the queue, the auth code creator and the in-flight request map, so one instance can
 * serve any number of device addresses. A request is tied to a device only through the target
 * string built from the address passed to each call. Every method repeats the same scaffolding:
 * queue-size gate, per-call key, deferred create body, parser, map registration, enqueue and
 * unsubscribe cleanup. A change to that scaffolding has to be made in every method to keep them
 * consistent.
 */
public class Rk4102ApiServiceImpl implements Rk4102ApiService {
    /**
     * Shared by all requests: its enqueued count gates new calls, and each subscribed request is
     * added to it. The constructor stores it without a check, so a null queue surfaces as a
     * NullPointerException at the first size check of any call.
     */
    private RequestQueue mRequestQueue;
    /**
     * Maps the key of each call to the request built for it, so the unsubscribe hook can find that
     * request again and cancel it. IdentityHashMap compares keys with == rather than equals, so a
     * match needs the exact String instance that both lambdas of one call capture. Two calls for
     * the same address in the same millisecond build equal but distinct strings and so keep
     * separate entries. Every access is wrapped in synchronized (allRequest) because entries are
     * added on the subscribing thread and removed on whichever thread unsubscribes.
     */
    private final IdentityHashMap<String, BleRequest<?>> allRequest = new IdentityHashMap<>();
    /**
     * Read inside each OnSubscribe body, so a request gets the creator in force at subscription
     * time, not at the time the Observable was built. It stays null until setAuthCodeCreator is
     * called, and that null is then handed to every request as is.
     */
    private AuthCodeCreator mAuthCodeCreator;

    /**
     * Only stores the queue. Nothing is built or sent until a returned Observable is subscribed.
     */
    public Rk4102ApiServiceImpl(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }

    /**
     * Writes command code 0 to the SPIRIT_KEYFUNC characteristic and emits the RemoteControlResult
     * mapped from the whole reply. The full request lifecycle is spelled out here and repeated
     * almost line for line in the methods below. The call only checks capacity and fixes a key.
     * The create body runs once per subscription, registers and enqueues a request, and the
     * doOnUnsubscribe hook undoes the registration and cancels the request if it is still pending.
     */
    @Override
    public Observable<RemoteControlResult> lock(final String deviceAddress) {
        // The capacity test runs when the method is called, not when the Observable is subscribed,
        // and it uses a strict greater-than. With the enqueued count equal to QUEUE_SIZE the call
        // still proceeds, and only a count above it returns the ready-made error Observable. A
        // later drop in queue length does not revive a rejected Observable, and a growing queue
        // does not stop an accepted one.
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            // The QueueBeFullError Observable emits only this error and has no unsubscribe hook,
            // so a rejected call never touches allRequest or the queue.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The map key is the address followed by the epoch milliseconds at call time: for address
        // "D" at 1700 it is "D1700". It is fixed once per call, so if the returned Observable is
        // subscribed twice, both requests are stored under this same instance and the second put
        // replaces the first entry.
        final String key = deviceAddress + System.currentTimeMillis();
        // Wrapping the address in just and flatMap defers the create body to subscription time.
        // The lambda's address parameter is the same value as deviceAddress, and each subscriber
        // gets its own run of call.
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                // Each method uses SERVICE_SPIRIT_SYNC_DATA and changes only the characteristic.
                // Here it is SPIRIT_KEYFUNC, which the six key commands share.
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // getParamsContent(int) turns command code 0 into the write payload. lock, find,
                // openBox, powerOn, powerOff and unlock differ only in this code: 0, 1, 2, 4, 5
                // and 17 respectively.
                byte param[] = RK4102BleParamUtils.getParamsContent(0);

                // The listener calls onNext and then onCompleted, so a successful reply yields
                // exactly one item. A request failure is passed straight to subscriber.onError
                // through the method reference.
                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                // Set before the request is enqueued, from the field as it stands at this moment.
                // Replacing the creator afterwards does not affect a request that was already
                // built.
                request.setAuthCodeCreator(mAuthCodeCreator);
                // The parser runs on the reply: RkFieldConverter fills a new RemoteControlResult
                // from the raw response.data bytes. If conversion throws one of the three caught
                // exceptions, the trace is printed, the subscriber gets a ParseError wrapping the
                // cause, and null is returned as the parsed value. A bad reply therefore reaches
                // onError from here, not through the request's error listener.
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                // The request is registered before it is enqueued, so an unsubscribe that arrives
                // just after enqueueing already finds the entry it has to cancel.
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }

                // Enqueueing comes last, so the auth creator, the parser and the map entry are all
                // in place before the queue can pick the request up. This is the only point where
                // the request reaches the queue.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    // Runs when the subscriber unsubscribes. With RxJava 1's subscribe this also
                    // happens automatically after onCompleted or onError, so finished calls are
                    // cleaned up as well as abandoned ones. The lookup and removal happen under
                    // the same lock as the put.
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            // Only a request whose response has not yet been delivered is
                            // cancelled; one that has already answered is just forgotten. If
                            // unsubscription happens before the create body ran, get returns null
                            // and the hook does nothing.
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            // The entry is removed in both branches, so a terminated or cancelled
                            // subscription leaves nothing behind in allRequest.
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Follows the same lifecycle as lock, but writes command code 17 to SPIRIT_KEYFUNC. The reply
     * is again mapped whole onto a RemoteControlResult, and the stream ends after one item or one
     * error. An edit to the shared scaffolding here must be mirrored in the other five key
     * commands, since they are separate copies.
     */
    @Override
    public Observable<RemoteControlResult> unlock(final String deviceAddress) {
        // Like every gate in this class, it is evaluated once per call. Holding on to the returned
        // Observable and subscribing later skips any new check.
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Computed outside the Observable, so the millisecond part records the call time, not the
        // send time. Resubscribing does not change it.
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // Code 17 is the only difference from lock's request. Editing it changes the
                // command this method sends and nothing else.
                byte param[] = RK4102BleParamUtils.getParamsContent(17);

                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                // A parse failure both errors the subscriber and returns null. The request's own
                // listeners are therefore not the only path by which this stream can end.
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }

                // Added only after its map entry exists, so an unsubscribe can cancel it from the
                // moment it is queued.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        // The lookup uses the key instance captured by this call. A new String
                        // with the same text, built elsewhere, would not match in the
                        // IdentityHashMap.
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes command code 1 to SPIRIT_KEYFUNC and emits the RemoteControlResult built from the
     * full reply bytes. In every other respect it behaves like lock: a capacity check at call
     * time, a request built at subscription, and cancel-and-forget on unsubscribe.
     */
    @Override
    public Observable<RemoteControlResult> find(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Keys from different methods never match one another, even with equal text. For example,
        // find and lock called for one address in the same millisecond both produce
        // "address+millis", yet keep separate entries because lookup compares references.
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // The payload comes from command code 1.
                byte param[] = RK4102BleParamUtils.getParamsContent(1);

                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        // response.data is used unchanged. The parameter getters further down
                        // first pass it through getParamsContent(byte[]).
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }

                // The Observable only relays the outcome. Timing of the write is up to the queue
                // once the request is added.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Sends command code 2 through the same key-function write as lock and find, and emits one
     * RemoteControlResult or one error. The reply is parsed from the full response bytes, with no
     * getParamsContent step.
     */
    @Override
    public Observable<RemoteControlResult> openBox(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // For address "D" called at epoch millis 1000 the key is "D1000", and a call one
        // millisecond later gives "D1001". Both can be present in allRequest at once.
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // The payload comes from command code 2.
                byte param[] = RK4102BleParamUtils.getParamsContent(2);

                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // ParseError wraps the original converter exception, so a subscriber can
                        // recover the cause through it.
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                // The put holds the map's monitor only briefly. The queue add happens outside the
                // synchronized block, so enqueueing never blocks an unsubscribe.
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }

                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                // cancel is called only while the request is still registered and
                                // unanswered. Afterwards the entry is removed either way.
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes command code 4 to SPIRIT_KEYFUNC and maps the full reply onto a RemoteControlResult.
     * It differs from powerOff only in that code.
     */
    @Override
    public Observable<RemoteControlResult> powerOn(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // The payload comes from command code 4.
                byte param[] = RK4102BleParamUtils.getParamsContent(4);

                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        // The same converter and target type as the other key commands, so a
                        // change to RemoteControlResult's field layout affects all six.
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                // Nothing in this class shifts subscription to a scheduler, so add runs on the
                // thread that subscribed.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes command code 5 to SPIRIT_KEYFUNC and maps the full reply onto a RemoteControlResult.
     * It is the counterpart of powerOn, and the two differ only in that code.
     */
    @Override
    public Observable<RemoteControlResult> powerOff(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteControlResult>>) address -> Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                // The payload comes from command code 5.
                byte param[] = RK4102BleParamUtils.getParamsContent(5);

                BleRequest<RemoteControlResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, param,
                        new Response.Listener<RemoteControlResult>() {
                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemoteControlResult result = null;
                    try {
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // The stream ends with this ParseError when conversion fails. A ParseError
                        // thus marks a reply that could not be converted, as distinct from a
                        // request error.
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }

                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Reads the SPIRIT_SYNCDATA characteristic instead of writing a command, and maps the whole
     * reply onto a VehicleStatus. Unlike the parameter getters, which write a query to
     * SPIRIT_WRT_PARAM and strip the reply with getParamsContent, the read result here is
     * converted as it arrives. There is no try around the build, so an exception in createTarget
     * is not turned into onError by this method itself.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<VehicleStatus>>) address -> Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
            @Override
            public void call(Subscriber<? super VehicleStatus> subscriber) {
                // The characteristic is SPIRIT_SYNCDATA, distinct from SPIRIT_KEYFUNC and
                // SPIRIT_WRT_PARAM, and is used only by this method.
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);

                // METHOD_READ carries no payload, so null is passed where write requests pass
                // their bytes.
                BleRequest<VehicleStatus> request = new BleRequest<>(BleRequest.METHOD_READ, target, null,
                        new Response.Listener<VehicleStatus>() {
                            @Override
                            public void onResponse(VehicleStatus response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    VehicleStatus result = null;
                    try {
                        // The whole reply is mapped onto a VehicleStatus, so the order of its
                        // fields must match the bytes the characteristic returns.
                        result = RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                // Enqueued right after registration, as in every other method.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Reads SPIRIT_FAULTDATA with no payload and maps the whole reply onto an RK4102Fault. Outside
     * the upgrade steps, it is the only method that sets its own retry policy on the request.
     */
    @Override
    public Observable<RK4102Fault> getFault(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RK4102Fault>>) address -> Observable.create(new Observable.OnSubscribe<RK4102Fault>() {
            @Override
            public void call(Subscriber<? super RK4102Fault> subscriber) {
                // SPIRIT_FAULTDATA is used only here.
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);

                BleRequest<RK4102Fault> request = new BleRequest<>(BleRequest.METHOD_READ, target, null,
                        new Response.Listener<RK4102Fault>() {
                            @Override
                            public void onResponse(RK4102Fault response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                // This is the same DefaultRetryPolicy(30000, 0, 1) that requestUpgrade uses. The
                // other upgrade steps pass 5000 as the first argument. Removing the line leaves
                // the request with whatever policy BleRequest already carries.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
                request.setResponseDataParser(response -> {
                    RK4102Fault result = null;
                    try {
                        // As with getVehicleStatus, the reply goes to the converter unchanged.
                        result = RkFieldConverter.bytes2entity(new RK4102Fault(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a query to SPIRIT_WRT_PARAM with combinParams(0, 241, [type]) and maps the extracted
     * reply content onto a FirmwareVersion4102. type picks which version is asked for and is sent
     * as a single byte. The build is not wrapped in try, unlike the setters.
     */
    @Override
    public Observable<FirmwareVersion4102> getFirmwareVersion(final String deviceAddress, int type) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Two calls with different type values for one address in the same millisecond get equal
        // key text but separate map entries, because matching is by identity.
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<FirmwareVersion4102>>) address -> Observable.create(new Observable.OnSubscribe<FirmwareVersion4102>() {
            @Override
            public void call(Subscriber<? super FirmwareVersion4102> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The (byte) cast keeps only the low 8 bits of type. 1 stays 1, 200 is sent as -56
                // and 256 as 0, so any value outside 0..255 sends the same byte as that value mod
                // 256.
                byte[] params = RK4102BleParamUtils.combinParams(0, 241,
                        new byte[]{(byte)type});

                BleRequest<FirmwareVersion4102> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<FirmwareVersion4102>() {
                            @Override
                            public void onResponse(FirmwareVersion4102 response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    FirmwareVersion4102 result = null;
                    try {
                        // getParamsContent(byte[]) extracts the parameter part of the reply before
                        // conversion. The setters skip this step and parse the full reply as a
                        // ConfigResult.
                        result = RkFieldConverter.bytes2entity(new FirmwareVersion4102(),
                                RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                // The request is the same type as the other parameter queries, so it shares the
                // same queue slot accounting.
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes one RemoteController entry with combinParams(1, 12, entity2bytes(remoteController))
     * and emits the ConfigResult the device returns. getRemoteControllers reads with the same 12
     * and a leading 0, so the two numbers must stay paired.
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(final String deviceAddress, RemoteController remoteController) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                // The try covers everything from target creation to enqueueing. Any exception,
                // including one from entity2bytes on an entity it cannot convert, is printed and
                // delivered to onError instead of escaping call.
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The remoteController reference is captured at call time but serialised only
                    // at subscription. Field changes made between the call and subscribe are
                    // therefore what gets sent.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 12,
                            RkFieldConverter.entity2bytes(remoteController));

                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The reply is parsed whole into ConfigResult, with no
                            // getParamsContent step, unlike the getters' replies.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    // If add throws, the catch below reports the error while the map entry is
                    // still registered. The unsubscribe hook that follows terminal delivery
                    // removes it.
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Reads one remote-controller slot. The index is sent as a single byte with combinParams(0,
     * 12, ...), and the reply content after getParamsContent is mapped onto a RemoteController.
     * Reading several slots means one call, and one key, per index.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(final String deviceAddress, int index) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The key text is the method name, the address, the millis and the index, run together.
        // For example, "getRemoteControllers", "D", 1700 and 3 give "getRemoteControllersD17003".
        // The map matches by identity, so this extra text does not change lookup.
        final String key = "getRemoteControllers" + deviceAddress + System.currentTimeMillis() + index;
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemoteController>>) address -> Observable.create(new Observable.OnSubscribe<RemoteController>() {
            @Override
            public void call(Subscriber<? super RemoteController> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The (byte) cast truncates like getFirmwareVersion's type: index 255 is sent as
                // -1 and 256 as 0.
                byte[] params = RK4102BleParamUtils.combinParams(0, 12,
                        new byte[]{(byte)index});

                BleRequest<RemoteController> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<RemoteController>() {
                            @Override
                            public void onResponse(RemoteController response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemoteController result = null;
                    try {
                        // The same extraction as the other getters, so RemoteController's layout
                        // must match the content after getParamsContent, not the raw reply.
                        result = RkFieldConverter.bytes2entity(new RemoteController(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a boolean setting with combinParams(1, 15, ...) and emits the ConfigResult from the
     * full reply. The read counterpart is getRemainderRangeStatus, with the same 15.
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(final String deviceAddress, boolean display) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                // The try reaches onError for failures in createTarget, changeBoolean2Int,
                // getParamsContent or combinParams.
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // display goes through changeBoolean2Int and then through the same
                    // getParamsContent(int) that builds the key-command payloads. That result
                    // becomes the parameter bytes passed to combinParams.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 15,
                            RK4102BleParamUtils.getParamsContent(RK4102BleParamUtils.changeBoolean2Int(display)));

                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The full reply is converted. Only getters extract the content first.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries the setting written by setRemainderRange with combinParams(0, 15, null) and maps the
     * extracted content onto a RemainderRangeStatus. The flow has no try wrapper, like most
     * getters.
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RemainderRangeStatus>>) address -> Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
            @Override
            public void call(Subscriber<? super RemainderRangeStatus> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // null parameter bytes: argument-free queries in this class all pass null as the
                // third argument of combinParams.
                byte[] params = RK4102BleParamUtils.combinParams(0, 15, null);

                BleRequest<RemainderRangeStatus> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<RemainderRangeStatus>() {
                            @Override
                            public void onResponse(RemainderRangeStatus response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    RemainderRangeStatus result = null;
                    try {
                        // getParamsContent(byte[]) runs on the reply before conversion, so
                        // RemainderRangeStatus describes the content part only.
                        result = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a BatteryParameter with combinParams(1, 3, entity2bytes(...)) and emits the
     * ConfigResult mapped from the whole reply. getBatteryParameter reads with the same 3. The
     * entity is serialised at subscription, inside the try, so a serialisation failure reaches
     * onError.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(final String deviceAddress, BatteryParameter batteryParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 3 must match getBatteryParameter's. The leading 1 is the value
                    // every setter in this class passes, where every getter passes 0.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 3,
                            RkFieldConverter.entity2bytes(batteryParameter));

                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // ConfigResult is parsed from the unmodified reply, as in every
                            // setter.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries battery settings with combinParams(0, 3, null) and maps the extracted reply content
     * onto a BatteryParameter. The returned entity has the same type that setBatteryParameter
     * serialises.
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<BatteryParameter>>) address -> Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
            @Override
            public void call(Subscriber<? super BatteryParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // There is no argument to send, so the parameter bytes are null.
                byte[] params = RK4102BleParamUtils.combinParams(0, 3, null);

                BleRequest<BatteryParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<BatteryParameter>() {
                            @Override
                            public void onResponse(BatteryParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    BatteryParameter result = null;
                    try {
                        // getParamsContent(byte[]) removes what surrounds the parameter content
                        // before RkFieldConverter fills the BatteryParameter.
                        result = RkFieldConverter.bytes2entity(new BatteryParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes an ElectricMachineParameter with combinParams(1, 2, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. The matching getter uses 2 with a leading 0.
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(final String deviceAddress, ElectricMachineParameter electricMachineParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 2 pairs this setter with getElectricMachineParameter.
                    // entity2bytes runs inside the try, so a conversion exception reaches onError.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 2,
                            RkFieldConverter.entity2bytes(electricMachineParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The reply is mapped directly, with no getParamsContent step.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 2, null) and maps the extracted content onto an
     * ElectricMachineParameter. The build has no try wrapper.
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ElectricMachineParameter>>) address -> Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
            @Override
            public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The number 2 must match the setter's.
                byte[] params = RK4102BleParamUtils.combinParams(0, 2, null);

                BleRequest<ElectricMachineParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<ElectricMachineParameter>() {
                            @Override
                            public void onResponse(ElectricMachineParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    ElectricMachineParameter result = null;
                    try {
                        // The content is extracted before conversion, as in the other getters.
                        result = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes an RK4102ECUParameter with combinParams(1, 22, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getECUParameter reads with 22.
     */
    @Override
    public Observable<ConfigResult> setECUParameter(final String deviceAddress, RK4102ECUParameter ecuParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 22 pairs with getECUParameter. Serialisation runs at subscription
                    // and is covered by the try.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 22,
                            RkFieldConverter.entity2bytes(ecuParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The reply is converted whole into ConfigResult.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 22, null) and maps the extracted content onto an
     * RK4102ECUParameter. Unlike most getters, the build is wrapped in try, so failures before or
     * during enqueueing reach onError.
     */
    @Override
    public Observable<RK4102ECUParameter> getECUParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<RK4102ECUParameter>>) address -> Observable.create(new Observable.OnSubscribe<RK4102ECUParameter>() {
            @Override
            public void call(Subscriber<? super RK4102ECUParameter> subscriber) {
                // This getter and getCustParameter are the only getters here with this wrapper.
                // Exceptions from createTarget, combinParams or add become onError instead of
                // leaving call.
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 22 must match the setter's.
                    byte[] params = RK4102BleParamUtils.combinParams(0, 22, null);

                    BleRequest<RK4102ECUParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<RK4102ECUParameter>() {
                                @Override
                                public void onResponse(RK4102ECUParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        RK4102ECUParameter result = null;
                        try {
                            // The content is extracted with getParamsContent before conversion.
                            result = RkFieldConverter.bytes2entity(new RK4102ECUParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a CustParameter with combinParams(1, 23, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getCustParameter reads with 23.
     */
    @Override
    public Observable<ConfigResult> setCustParameter(final String deviceAddress, CustParameter custParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 23 pairs with getCustParameter. Serialisation happens inside the
                    // try.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 23,
                            RkFieldConverter.entity2bytes(custParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // ConfigResult comes from the raw reply.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 23, null) and maps the extracted content onto a CustParameter.
     * Like getECUParameter, it wraps the build in try.
     */
    @Override
    public Observable<CustParameter> getCustParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<CustParameter>>) address -> Observable.create(new Observable.OnSubscribe<CustParameter>() {
            @Override
            public void call(Subscriber<? super CustParameter> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 23 must match the setter's.
                    byte[] params = RK4102BleParamUtils.combinParams(0, 23, null);

                    BleRequest<CustParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<CustParameter>() {
                                @Override
                                public void onResponse(CustParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        CustParameter result = null;
                        try {
                            // The reply goes through getParamsContent before conversion.
                            result = RkFieldConverter.bytes2entity(new CustParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes call and message settings with combinParams(1, 24, ...). Unlike the other setters,
     * the payload comes from BitConvert.convertCallAndMsgParameter rather than
     * RkFieldConverter.entity2bytes. No getter for 24 exists in this class, so the setting is
     * write-only here.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(final String deviceAddress, CallAndMsgParameter callAndMsgParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // BitConvert builds these bytes itself, so field annotations on
                    // CallAndMsgParameter do not shape the payload the way they do for the other
                    // setters.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 24,
                            BitConvert.convertCallAndMsgParameter(callAndMsgParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The reply still goes through RkFieldConverter into a ConfigResult.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a MotorControllerParameter with combinParams(1, 18, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getMotorControllerParameter reads with 18.
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(final String deviceAddress, MotorControllerParameter motorControllerParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 18 pairs with getMotorControllerParameter. A failure in
                    // entity2bytes reaches onError through the catch.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 18,
                            RkFieldConverter.entity2bytes(motorControllerParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The whole reply is converted into ConfigResult.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 18, null) and maps the extracted content onto a
     * MotorControllerParameter. There is no try wrapper.
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<MotorControllerParameter>>) address -> Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
            @Override
            public void call(Subscriber<? super MotorControllerParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The number 18 must match the setter's.
                byte[] params = RK4102BleParamUtils.combinParams(0, 18, null);

                BleRequest<MotorControllerParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<MotorControllerParameter>() {
                            @Override
                            public void onResponse(MotorControllerParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    MotorControllerParameter result = null;
                    try {
                        // The content is extracted before conversion.
                        result = RkFieldConverter.bytes2entity(new MotorControllerParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a SpeedParameter with combinParams(1, 19, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getSpeedParameter reads with 19.
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(final String deviceAddress, SpeedParameter speedParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 19 pairs with getSpeedParameter. The entity is serialised when
                    // subscribed, not when the method is called.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 19,
                            RkFieldConverter.entity2bytes(speedParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // ConfigResult comes from the unmodified reply.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 19, null) and maps the extracted content onto a SpeedParameter.
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<SpeedParameter>>) address -> Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
            @Override
            public void call(Subscriber<? super SpeedParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The number 19 must match the setter's.
                byte[] params = RK4102BleParamUtils.combinParams(0, 19, null);

                BleRequest<SpeedParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<SpeedParameter>() {
                            @Override
                            public void onResponse(SpeedParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    SpeedParameter result = null;
                    try {
                        // The content is extracted with getParamsContent before conversion.
                        result = RkFieldConverter.bytes2entity(new SpeedParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a GearParameter with combinParams(1, 14, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getGearParameter reads with 14.
     */
    @Override
    public Observable<ConfigResult> setGearParameter(final String deviceAddress, GearParameter gearParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 14 pairs with getGearParameter. Serialisation errors go to
                    // onError.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 14,
                            RkFieldConverter.entity2bytes(gearParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The reply is converted whole.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 14, null) and maps the extracted content onto a GearParameter.
     */
    @Override
    public Observable<GearParameter> getGearParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<GearParameter>>) address -> Observable.create(new Observable.OnSubscribe<GearParameter>() {
            @Override
            public void call(Subscriber<? super GearParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The number 14 must match the setter's.
                byte[] params = RK4102BleParamUtils.combinParams(0, 14, null);

                BleRequest<GearParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<GearParameter>() {
                            @Override
                            public void onResponse(GearParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    GearParameter result = null;
                    try {
                        // The content is extracted before conversion.
                        result = RkFieldConverter.bytes2entity(new GearParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a TurboParameter with combinParams(1, 20, entity2bytes(...)) and emits the
     * ConfigResult of the full reply. getTurboParameter reads with 20.
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(final String deviceAddress, TurboParameter turboParameter) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // The number 20 pairs with getTurboParameter. entity2bytes runs inside the
                    // try.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 20,
                            RkFieldConverter.entity2bytes(turboParameter));
                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // ConfigResult is parsed from the raw reply.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Queries with combinParams(0, 20, null) and maps the extracted content onto a TurboParameter.
     * It is the last getter in the class and follows the same no-try pattern as most of them.
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(final String deviceAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<TurboParameter>>) address -> Observable.create(new Observable.OnSubscribe<TurboParameter>() {
            @Override
            public void call(Subscriber<? super TurboParameter> subscriber) {
                String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                // The number 20 must match the setter's.
                byte[] params = RK4102BleParamUtils.combinParams(0, 20, null);

                BleRequest<TurboParameter> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                        new Response.Listener<TurboParameter>() {
                            @Override
                            public void onResponse(TurboParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    TurboParameter result = null;
                    try {
                        // The content is extracted before conversion.
                        result = RkFieldConverter.bytes2entity(new TurboParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });

                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
                mRequestQueue.add(request);
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes a boolean with combinParams(1, 21, ...), built exactly like setRemainderRange's
     * payload, and emits the ConfigResult of the full reply. No getter for 21 exists in this
     * class.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(final String deviceAddress, boolean open) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<ConfigResult>>) address -> Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

                    // open goes through changeBoolean2Int and getParamsContent(int) to form the
                    // parameter bytes, the same two steps setRemainderRange uses for display.
                    byte[] params = RK4102BleParamUtils.combinParams(1, 21,
                            RK4102BleParamUtils.getParamsContent(RK4102BleParamUtils.changeBoolean2Int(open)));

                    BleRequest<ConfigResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult result = null;
                        try {
                            // The full reply is converted into ConfigResult.
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Starts a firmware upgrade by writing to SPIRIT_UEUPGRADE with the two-argument
     * combinParams(8, entity2bytes(upgradeFirmware)), and maps the whole reply onto an
     * UpgradeRequestResult. The upgrade methods are independent calls: this class does not track
     * or enforce any order among requestUpgrade, startPackage, transmitFrameData, endPackage and
     * checkUpgradeFileMD5.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String deviceAddress, UpgradeFirmware upgradeFirmware) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<UpgradeRequestResult>>) address -> Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
            @Override
            public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);

                    // This combinParams overload takes a single number. The upgrade steps use 8,
                    // 1, 3 and 5 here, and no 0 or 1 selector precedes them as with parameter ids.
                    byte[] params = RK4102BleParamUtils.combinParams(8,
                            RkFieldConverter.entity2bytes(upgradeFirmware));

                    BleRequest<UpgradeRequestResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<UpgradeRequestResult>() {
                                @Override
                                public void onResponse(UpgradeRequestResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    // DefaultRetryPolicy(30000, 0, 1) is the same policy getFault uses. The later
                    // upgrade steps use 5000 as the first argument. It is set, like the auth
                    // creator and parser, before the request is enqueued.
                    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        UpgradeRequestResult result = null;
                        try {
                            // UpgradeRequestResult is mapped from the unmodified reply.
                            result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes an UpgradeStartPackage to SPIRIT_UEUPGRADE with combinParams(1, entity2bytes(...))
     * and maps the whole reply onto an UpgradeResult. It uses DefaultRetryPolicy(5000, 0, 1), as
     * endPackage, transmitFrameData and checkUpgradeFileMD5 do.
     */
    @Override
    public Observable<UpgradeResult> startPackage(String deviceAddress, UpgradeStartPackage upgradeStartPackage) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<UpgradeResult>>) address -> Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);

                    // Here 1 is the single number of the two-argument overload, which is unrelated
                    // to the leading 1 of the three-argument setter calls.
                    byte[] params = RK4102BleParamUtils.combinParams(1,
                            RkFieldConverter.entity2bytes(upgradeStartPackage));

                    BleRequest<UpgradeResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    // The first argument is 5000 here, against 30000 for requestUpgrade.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        UpgradeResult result = null;
                        try {
                            // The reply is converted whole into UpgradeResult, the same type
                            // endPackage and checkUpgradeFileMD5 return.
                            result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes the caller's bytes unchanged to SPIRIT_UEUPGRADE_DATA, the only use of that
     * characteristic. No combinParams framing is added, so data must already be in the form the
     * device expects. The parser returns null, so no UpgradeResult is ever built from the reply
     * bytes here.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(String deviceAddress, byte[] data) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<UpgradeResult>>) address -> Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);

                    // data is captured by reference and used as the payload at subscription time.
                    // The caller's array contents at that moment are what gets written.
                    byte[] params = data;

                    BleRequest<UpgradeResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    // The parser always yields null, whatever the reply holds. No conversion can
                    // fail, so unlike the other methods this one never raises a ParseError.
                    request.setResponseDataParser(response -> null);

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    // Like every upgrade step, each frame counts against the queue limit checked
                    // at call time. Calling this rapidly for many frames can therefore hit the
                    // QueueBeFullError return.
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes an UpgradeEndPackage to SPIRIT_UEUPGRADE with combinParams(3, entity2bytes(...)) and
     * maps the whole reply onto an UpgradeResult. It uses the 5000-based retry policy.
     */
    @Override
    public Observable<UpgradeResult> endPackage(String deviceAddress, UpgradeEndPackage upgradeEndPackage) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<UpgradeResult>>) address -> Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);

                    // The number 3 is passed through the two-argument overload. The entity is
                    // serialised at subscription inside the try.
                    byte[] params = RK4102BleParamUtils.combinParams(3,
                            RkFieldConverter.entity2bytes(upgradeEndPackage));

                    BleRequest<UpgradeResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    // The same policy as startPackage and checkUpgradeFileMD5.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        UpgradeResult result = null;
                        try {
                            // The whole reply is mapped onto UpgradeResult.
                            result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Writes an UpgradeFirmwareCheck to SPIRIT_UEUPGRADE with combinParams(5, entity2bytes(...))
     * and maps the whole reply onto an UpgradeResult. It is the last upgrade step in this class
     * and follows the same lifecycle as endPackage.
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String deviceAddress, UpgradeFirmwareCheck upgradeFirmwareCheck) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String key = deviceAddress + System.currentTimeMillis();
        return Observable.just(deviceAddress).flatMap((Func1<String, Observable<UpgradeResult>>) address -> Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);

                    // The number 5 is passed through the two-argument overload. What the check
                    // carries is decided entirely by UpgradeFirmwareCheck's serialised fields.
                    byte[] params = RK4102BleParamUtils.combinParams(5,
                            RkFieldConverter.entity2bytes(upgradeFirmwareCheck));

                    BleRequest<UpgradeResult> request = new BleRequest<>(BleRequest.METHOD_WRITE, target, params,
                            new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            }, subscriber::onError);
                    // The same 5000-based policy as the other frame and package steps.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        UpgradeResult result = null;
                        try {
                            // UpgradeResult is parsed from the unmodified reply.
                            result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });

                    synchronized (allRequest) {
                        allRequest.put(key, request);
                    }
                    mRequestQueue.add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest<?> request = allRequest.get(key);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(key);
                        }
                    }
                });
    }

    /**
     * Replaces the creator that is read when later subscriptions build their requests. Requests
     * already built keep the reference they were given. Passing null makes new requests receive
     * null.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.mAuthCodeCreator = authCodeCreator;
    }
}
