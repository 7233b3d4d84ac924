/*
 * Wraps each vehicle command, parameter read or parameter write as a one-shot RxJava 1 Observable
 * that is backed by a single BLE request on a shared RequestQueue. Every public method builds a
 * request key when it is called. Each subscription then builds a target from the address plus a
 * service and characteristic constant, encodes a payload with BleParamUtils or RkFieldConverter,
 * attaches the shared AuthCodeCreator and a parser that maps the reply bytes into a model, records
 * the request in allRequest, and queues it. The response listener emits the parsed value and
 * completes, and failures go to onError. On unsubscribe the request is looked up by its key,
 * cancelled if it has delivered nothing, and dropped from the map.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleParamUtils;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleUtil;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.Response;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion4102;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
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
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * Holds only the queue, the auth-code creator and the table of live requests. The address is a
 * parameter of every call and is not stored, so one instance can issue requests for different
 * addresses.
 */
public class Rk410ApiServiceImpl implements Rk410ApiService {

    /**
     * Live requests that may still need cancelling, keyed by the exact String object each public
     * method creates. Every read and write of this map happens inside synchronized (allRequest),
     * because IdentityHashMap does no locking of its own.
     */
    private final IdentityHashMap<String, BleRequest<?>> allRequest = new IdentityHashMap<>();

    /**
     * Assigned only in the constructor and used by every subscription to enqueue its request.
     */
    private RequestQueue mRequestQueue;
    /**
     * Starts as null and changes only through setAuthCodeCreator. Each request reads it when its
     * subscription starts, not when the public method is called.
     */
    private AuthCodeCreator mAuthCodeCreator;

    /**
     * The queue is stored as given. Nothing is sent until a returned Observable is subscribed.
     */
    public Rk410ApiServiceImpl(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }


    /**
     * Writes to the key-function characteristic and emits one RemoteControlResult. Calling lock
     * alone sends nothing. Each subscription builds and queues a fresh request.
     */
    @Override
    public Observable<RemoteControlResult> lock(final String address) {
        // The key is built once, when lock is called, not per subscription. Example: address "X"
        // at millis 1000 gives "X1000". allRequest is keyed by this key object, so two calls for
        // the same address in the same millisecond keep separate entries; a second subscription
        // to the returned Observable reuses the key, and its put replaces the earlier entry.
        final String requestKey = address + System.currentTimeMillis();
        // just(address) followed by flatMap defers all BLE work into the OnSubscribe below, so
        // only the key is computed at call time. The inner address parameter holds the same string
        // as the method's own parameter.
        return Observable.just(address).
                flatMap(new Func1<String, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(final String address) {
                        // Runs once per subscriber. Every step from target creation through
                        // queuing happens here, on the thread that subscribes.
                        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                            @Override
                            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                                // lock, unlock, find and openBox all address
                                // SERVICE_SPIRIT_SYNC_DATA with SPIRIT_KEYFUNC. They differ only
                                // in the int given to getParamsContent: 0, 17, 1 and 2.
                                String url = BleUtil.createTarget(address,
                                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                        CGGattAttributes.SPIRIT_KEYFUNC);
                                // The payload is whatever getParamsContent builds from 0. No
                                // combinParams framing is added, unlike the parameter calls that
                                // use SPIRIT_WRT_PARAM.
                                byte[] msg = BleParamUtils.getParamsContent(0);

                                // A write request. Its listener emits the parsed value and then
                                // completes at once, so a subscriber sees at most one item. The
                                // method reference that follows forwards any request failure to
                                // onError unchanged.
                                BleRequest<RemoteControlResult> request = new BleRequest<>(
                                        BleRequest.METHOD_WRITE, url, msg,
                                        new Response.Listener<RemoteControlResult>() {
                                            @Override
                                            public void onResponse(RemoteControlResult response) {
                                                subscriber.onNext(response);
                                                subscriber.onCompleted();
                                            }
                                        }, subscriber::onError);
                                // Reads the field at subscription time. A creator set after lock
                                // returns but before subscribe is therefore the one this request
                                // gets. If none was ever set, the request receives null.
                                request.setAuthCodeCreator(mAuthCodeCreator);
                                // The key-function commands map the whole of response.data. The
                                // read-back calls such as getBatteryParameter first pass the reply
                                // through getParamsContent.
                                request.setResponseDataParser(new BleRequest
                                        .ResponseDataParser<RemoteControlResult>() {
                                    @Override
                                    public RemoteControlResult parseData(BleResponse response) {
                                        // Stays null when conversion fails, and that null is what
                                        // parseData returns.
                                        RemoteControlResult rc = null;
                                        try {
                                            // Fills a new RemoteControlResult from every byte of
                                            // the reply. RkFieldConverter decides how those bytes
                                            // map onto the model's fields.
                                            rc = RkFieldConverter.bytes2entity(
                                                    new RemoteControlResult(), response.data);
                                        } catch (IllegalAccessException | RkFieldException |
                                                FieldConvertException e) {
                                            e.printStackTrace();
                                            // A conversion failure reaches this subscriber as a
                                            // ParseError wrapping the original exception. The
                                            // stack trace is printed as well.
                                            subscriber.onError(new ParseError(e));
                                        }

                                        return rc;
                                    }
                                });
                                // The entry is stored before the queue add. If a reply or failure
                                // arrived during add and ended the subscription, the cleanup below
                                // would still find it. Taking the map's lock serialises this put
                                // with the get and remove in doOnUnsubscribe.
                                synchronized (allRequest) {
                                    allRequest.put(requestKey, request);
                                }
                                // After this, the queue performs the GATT write and later calls
                                // the parser and one of the two listeners.
                                mRequestQueue.add(request);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    // Attached to the flatMap result, so it fires when the downstream subscription
                    // ends for any reason.
                    @Override
                    public void call() {
                        // With RxJava 1 subscribe(), unsubscribe also follows onCompleted and
                        // onError. This cleanup therefore runs after normal completion as well as
                        // after early disposal.
                        synchronized (allRequest) {
                            BleRequest<?> request = allRequest.get(requestKey);
                            if (request != null) {
                                // Only a request that reports no delivered response is cancelled.
                                // A request that already answered is left as it is.
                                if (!request.hasHadResponseDelivered()) {
                                    request.cancel();
                                }
                                // Dropping the key stops the map from growing by one entry per
                                // subscription. If OnSubscribe never stored anything under this
                                // key, the null check skips all of this.
                                allRequest.remove(requestKey);
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as lock, with payload value 17 on the key-function characteristic, producing one
     * RemoteControlResult.
     */
    @Override
    public Observable<RemoteControlResult> unlock(final String address) {
        // Same per-call key scheme as lock.
        final String requestKey = address + System.currentTimeMillis();
        // The work is deferred until subscription through flatMap, exactly as in lock.
        return Observable.just(address).
                flatMap(new Func1<String, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(final String address) {
                        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                            @Override
                            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                                // Same service and characteristic as lock, find and openBox.
                                String url = BleUtil.createTarget(address,
                                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                        CGGattAttributes.SPIRIT_KEYFUNC);
                                // getParamsContent(17) is the only payload source. This
                                // OnSubscribe has no try/catch of its own, so an exception while
                                // building target or payload is left to RxJava instead of being
                                // routed by this code.
                                byte[] msg = BleParamUtils.getParamsContent(17);

                                // A METHOD_WRITE request whose listeners end the subscriber after
                                // a single result or a single error.
                                BleRequest<RemoteControlResult> request = new BleRequest<>(
                                        BleRequest.METHOD_WRITE, url, msg,
                                        new Response.Listener<RemoteControlResult>() {
                                            @Override
                                            public void onResponse(RemoteControlResult response) {
                                                // onNext is followed immediately by onCompleted,
                                                // which in turn triggers the unsubscribe cleanup.
                                                subscriber.onNext(response);
                                                subscriber.onCompleted();
                                            }
                                        }, subscriber::onError);
                                // Like every request here, it takes the creator current at
                                // subscription time.
                                request.setAuthCodeCreator(mAuthCodeCreator);
                                request.setResponseDataParser(new BleRequest
                                        .ResponseDataParser<RemoteControlResult>() {
                                    @Override
                                    public RemoteControlResult parseData(BleResponse response) {
                                        RemoteControlResult rc = null;
                                        try {
                                            // Maps the entire reply, as lock does, into a new
                                            // RemoteControlResult.
                                            rc = RkFieldConverter.bytes2entity(
                                                    new RemoteControlResult(), response.data);
                                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                            e.printStackTrace();
                                            // The subscriber gets a ParseError wrapping the
                                            // conversion exception. parseData then returns the
                                            // still-null rc.
                                            subscriber.onError(new ParseError(e));
                                        }

                                        return rc;
                                    }
                                });
                                // Stored under this call's key before queuing, so the unsubscribe
                                // action can always locate it.
                                synchronized (allRequest) {
                                    allRequest.put(requestKey, request);
                                }
                                // Queued only after the map entry exists.
                                mRequestQueue.add(request);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Cancel only if undelivered, then forget the entry. This mirrors lock's
                        // cleanup.
                        synchronized (allRequest) {
                            BleRequest<?> request = allRequest.get(requestKey);
                            if (request != null) {
                                if (!request.hasHadResponseDelivered()) {
                                    request.cancel();
                                }
                                allRequest.remove(requestKey);
                            }
                        }
                    }
                });
    }

    /**
     * Key-function write with payload value 1, emitting one RemoteControlResult. It is otherwise
     * line for line the same as lock.
     */
    @Override
    public Observable<RemoteControlResult> find(final String address) {
        // Taken from the clock when find is called, not when it is subscribed. An Observable kept
        // and subscribed later still carries the earlier timestamp in its key.
        final String requestKey = address + System.currentTimeMillis();
        // Deferral through just and flatMap means each subscription sends its own write.
        return Observable.just(address).
                flatMap(new Func1<String, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(final String address) {
                        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                            @Override
                            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                                String url = BleUtil.createTarget(address,
                                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                        CGGattAttributes.SPIRIT_KEYFUNC);
                                // The only difference from unlock and openBox is this value, 1.
                                byte[] msg = BleParamUtils.getParamsContent(1);

                                // The write goes to SPIRIT_KEYFUNC, and the result arrives through
                                // the listener below.
                                BleRequest<RemoteControlResult> request = new BleRequest<>(
                                        BleRequest.METHOD_WRITE, url, msg,
                                        new Response.Listener<RemoteControlResult>() {
                                            @Override
                                            public void onResponse(RemoteControlResult response) {
                                                // A single emission followed by completion, so
                                                // subscribers never wait for more values.
                                                subscriber.onNext(response);
                                                subscriber.onCompleted();
                                            }
                                        }, subscriber::onError);
                                // The creator reference is taken at subscription.
                                request.setAuthCodeCreator(mAuthCodeCreator);
                                request.setResponseDataParser(new BleRequest
                                        .ResponseDataParser<RemoteControlResult>() {
                                    @Override
                                    public RemoteControlResult parseData(BleResponse response) {
                                        RemoteControlResult rc = null;
                                        try {
                                            // The full response.data is converted, with no header
                                            // stripping.
                                            rc = RkFieldConverter.bytes2entity(
                                                    new RemoteControlResult(), response.data);
                                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                            e.printStackTrace();
                                            // Conversion errors are reported as ParseError.
                                            // Whatever the queue does with the returned null is up
                                            // to BleRequest.
                                            subscriber.onError(new ParseError(e));
                                        }

                                        return rc;
                                    }
                                });
                                // The put and the later get/remove share the allRequest monitor,
                                // so they never interleave.
                                synchronized (allRequest) {
                                    allRequest.put(requestKey, request);
                                }
                                // Sent once the entry is recorded.
                                mRequestQueue.add(request);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Same undelivered-only cancel and key removal as lock.
                        synchronized (allRequest) {
                            BleRequest<?> request = allRequest.get(requestKey);
                            if (request != null) {
                                if (!request.hasHadResponseDelivered()) {
                                    request.cancel();
                                }
                                allRequest.remove(requestKey);
                            }
                        }
                    }
                });
    }

    /**
     * Key-function write with payload value 2, returning the device's RemoteControlResult.
     */
    @Override
    public Observable<RemoteControlResult> openBox(final String address) {
        // Fixed at call time, so subscriptions made later reuse this key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).
                flatMap(new Func1<String, Observable<RemoteControlResult>>() {
                    @Override
                    public Observable<RemoteControlResult> call(final String address) {
                        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                            @Override
                            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                                // Same SERVICE_SPIRIT_SYNC_DATA and SPIRIT_KEYFUNC target as the
                                // other three commands.
                                String url = BleUtil.createTarget(address,
                                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                        CGGattAttributes.SPIRIT_KEYFUNC);
                                // Value 2 marks this as the fourth of the key-function variants.
                                byte[] msg = BleParamUtils.getParamsContent(2);

                                // A write request whose success listener emits once and completes.
                                BleRequest<RemoteControlResult> request = new BleRequest<>(
                                        BleRequest.METHOD_WRITE, url, msg,
                                        new Response.Listener<RemoteControlResult>() {
                                            @Override
                                            public void onResponse(RemoteControlResult response) {
                                                subscriber.onNext(response);
                                                subscriber.onCompleted();
                                            }
                                        }, subscriber::onError);
                                // The creator is read here, when the subscription starts.
                                request.setAuthCodeCreator(mAuthCodeCreator);
                                request.setResponseDataParser(new BleRequest
                                        .ResponseDataParser<RemoteControlResult>() {
                                    @Override
                                    public RemoteControlResult parseData(BleResponse response) {
                                        RemoteControlResult rc = null;
                                        try {
                                            // The full reply bytes are converted into
                                            // RemoteControlResult.
                                            rc = RkFieldConverter.bytes2entity(
                                                    new RemoteControlResult(), response.data);
                                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                            e.printStackTrace();
                                            // A failure becomes a ParseError on this subscriber.
                                            subscriber.onError(new ParseError(e));
                                        }

                                        return rc;
                                    }
                                });
                                // Recorded for cancellation before the request is queued.
                                synchronized (allRequest) {
                                    allRequest.put(requestKey, request);
                                }
                                // Queued after registration.
                                mRequestQueue.add(request);
                            }
                        });
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Removes the entry and cancels the request only if nothing was delivered.
                        synchronized (allRequest) {
                            BleRequest<?> request = allRequest.get(requestKey);
                            if (request != null) {
                                if (!request.hasHadResponseDelivered()) {
                                    request.cancel();
                                }
                                allRequest.remove(requestKey);
                            }
                        }
                    }
                });
    }

    /**
     * Reads the vehicle status with a METHOD_READ on SPIRIT_SYNCDATA and parses the returned value
     * into a VehicleStatus.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(final String address) {
        // A per-call key, built the same way as lock's.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<VehicleStatus>>() {
            @Override
            public Observable<VehicleStatus> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
                    @Override
                    public void call(final Subscriber<? super VehicleStatus> subscriber) {
                        // No other method in this class uses SPIRIT_SYNCDATA.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_SYNCDATA);

                        // A read carries no outgoing bytes, hence null for the message. getFault
                        // is the only other read here.
                        BleRequest<VehicleStatus> request = new BleRequest<>(BleRequest.METHOD_READ, url, null,
                                new Response.Listener<VehicleStatus>() {
                                    @Override
                                    public void onResponse(VehicleStatus response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The auth-code creator is attached even to this read, as to every
                        // request.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        // The parser receives the read value wrapped in BleResponse.
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<VehicleStatus>() {
                            @Override
                            public VehicleStatus parseData(BleResponse response) {
                                VehicleStatus vs = null;
                                try {
                                    // Every byte of the read value goes to bytes2entity. The model
                                    // is therefore filled from the whole characteristic value, not
                                    // from a stripped parameter section.
                                    vs = RkFieldConverter.bytes2entity(new VehicleStatus(),
                                            response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // A mapping failure is signalled as ParseError, and null is
                                    // returned.
                                    subscriber.onError(new ParseError(e));
                                }
                                return vs;
                            }
                        });
                        // Registered before queuing, like every other request.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // The queue performs the read and then calls the parser.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup: cancel if undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads SPIRIT_FAULTDATA and emits the bytes parsed as a Fault.
     */
    @Override
    public Observable<Fault> getFault(final String address) {
        // Fixed when getFault is called.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<Fault>>() {
            @Override
            public Observable<Fault> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<Fault>() {
                    @Override
                    public void call(final Subscriber<? super Fault> subscriber) {
                        // SPIRIT_FAULTDATA is used only by this method.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_FAULTDATA);

                        // A read with a null payload, matching getVehicleStatus.
                        BleRequest<Fault> request = new BleRequest<>(BleRequest.METHOD_READ, url,
                                null,
                                new Response.Listener<Fault>() {
                                    @Override
                                    public void onResponse(Fault response) {
                                        // Emits the parsed Fault and completes.
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is taken at subscription time.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<Fault>() {
                            @Override
                            public Fault parseData(BleResponse response) {
                                Fault fault = null;
                                try {
                                    // The whole value is converted into a new Fault without
                                    // getParamsContent.
                                    fault = RkFieldConverter.bytes2entity(new Fault(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Errors in conversion surface as ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return fault;
                            }
                        });
                        // The entry is stored ahead of the queue add.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Sends the read.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancels an undelivered request on unsubscribe and always removes the entry it
                // finds.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Requests the firmware version of one unit through a SPIRIT_WRT_PARAM write and parses the
     * reply content into FirmwareVersion4102.
     */
    @Override
    public Observable<FirmwareVersion4102> getFirmwareVersion(final String address, final int unit) {
        // Per-call key, as in lock.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<FirmwareVersion4102>>() {
            @Override
            public Observable<FirmwareVersion4102> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<FirmwareVersion4102>() {
                    @Override
                    public void call(final Subscriber<? super FirmwareVersion4102> subscriber) {
                        // Every get and set call from here through restartECU targets
                        // SPIRIT_WRT_PARAM.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading int 0, parameter number 241, and a one-byte content holding
                        // unit. The cast keeps only the low eight bits: unit 3 gives 0x03, unit
                        // 300 gives 0x2C (44), and unit 200 gives 0xC8, which Java holds as -56.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                241,
                                new byte[]{(byte) unit});

                        // Even though a value is being read back, this is sent as a write carrying
                        // the request frame.
                        BleRequest<FirmwareVersion4102> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<FirmwareVersion4102>() {
                                    @Override
                                    public void onResponse(FirmwareVersion4102 response) {
                                        // The parsed version is emitted once, then completion
                                        // follows.
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is read when the subscription begins.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<FirmwareVersion4102>() {
                            @Override
                            public FirmwareVersion4102 parseData(BleResponse response) {
                                FirmwareVersion4102 fvr = null;
                                try {
                                    // Unlike the key-function commands, the reply passes through
                                    // getParamsContent first, and only that extracted content
                                    // fills FirmwareVersion4102.
                                    fvr = RkFieldConverter.bytes2entity(new FirmwareVersion4102(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // A conversion exception becomes a ParseError for this
                                    // subscriber.
                                    subscriber.onError(new ParseError(e));
                                }

                                return fvr;
                            }
                        });
                        // Put before add, so an early finish still finds the entry.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // The write is queued.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered cleanup, then removal.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Sends one RemoteController entry and returns the device's ConfigResult. It uses parameter
     * number 0x0C with leading int 1, where getRemoteControllers uses 0x0C with leading 0.
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(final String address, final RemoteController rc) {
        // The key is set at call time, as elsewhere.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // The try wraps all setup, including entity2bytes. Any exception there is
                        // printed and sent to onError, and then no request is stored or queued.
                        try {
                            // The target is the same parameter characteristic used by the other
                            // get and set calls.
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Serialises the caller's RemoteController when the subscription
                            // starts, not when syncRemoteController is called. Changes made to
                            // that object before subscribing are therefore what gets encoded.
                            byte[] content = RkFieldConverter.entity2bytes(rc);
                            // Frames the encoded controller with leading int 1 and parameter
                            // number 0x0C.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x0C, content);

                            // The listener emits the ConfigResult and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The creator is attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    // This local rc is a ConfigResult and shadows the
                                    // RemoteController parameter of the same name. Inside
                                    // parseData, rc never refers to the controller being sent.
                                    ConfigResult rc = null;
                                    try {
                                        // Set replies are mapped from the full response.data,
                                        // unlike get replies.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // A mapping failure is reported as ParseError.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored only when setup succeeded, since an exception above skips
                            // straight to the catch.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued after registration.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup failures reach onError as the raw exception, not wrapped in
                            // ParseError.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancels if undelivered and removes. If setup threw, there is no entry and
                // nothing happens.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads the remote-controller entry at index and emits it as a RemoteController.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(final String address, final int index) {
        // The only key with a method-name prefix and a trailing index. With address "A", millis
        // 1000 and index 2 it becomes "getRemoteControllersA10002". The map compares keys by
        // identity, so the text itself is never used for lookup.
        final String requestKey = "getRemoteControllers" + address + System.currentTimeMillis() + index;
        return Observable.just(address).flatMap(new Func1<String, Observable<RemoteController>>() {
            @Override
            public Observable<RemoteController> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<RemoteController>() {
                    @Override
                    public void call(final Subscriber<? super RemoteController> subscriber) {
                        // Same parameter characteristic as syncRemoteController.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0, parameter 0x0C, and one byte of index. Only the low eight
                        // bits survive the cast, so index 257 is sent as 1 and index 255 as 0xFF
                        // (-1 as a Java byte).
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x0C,
                                new byte[]{(byte) index});

                        // A write carrying the read request, answered through the listener.
                        BleRequest<RemoteController> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<RemoteController>() {
                                    @Override
                                    public void onResponse(RemoteController response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // Creator attached at subscription time.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<RemoteController>() {
                            @Override
                            public RemoteController parseData(BleResponse response) {
                                RemoteController rc = null;
                                try {
                                    // The parameter content is extracted with getParamsContent
                                    // before it fills the new RemoteController.
                                    rc = RkFieldConverter.bytes2entity(new RemoteController(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Extraction or mapping failures arrive as ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Registered under this call's own key object.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // The read frame is queued.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // The usual cleanup for this key.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes an on/off value under parameter 0x0F and returns the ConfigResult.
     * getRemainderRangeStatus reads the same parameter number with leading 0.
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(final String address, final boolean isOpen) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // The try has no entity conversion to guard here, but it still routes any
                        // failure from the helpers or from queuing to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // The boolean passes through changeBoolean2Int and then
                            // getParamsContent to become the content bytes. setGatewayStatus
                            // builds its content the same way.
                            byte[] content = BleParamUtils.getParamsContent(
                                    BleParamUtils.changeBoolean2Int(isOpen));
                            // Leading 1 and parameter 0x0F, with the encoded flag as content.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x0F, content);

                            // A write whose listener emits the ConfigResult and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The creator is read at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped into ConfigResult, as every set
                                        // call does.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // Conversion errors become ParseError.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Put before the queue add.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Sends the frame.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup errors are passed on without wrapping.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x0F and parses the reply content into RemainderRangeStatus.
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(final String address) {
        // Key fixed when the method is called.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<RemainderRangeStatus>>() {
            @Override
            public Observable<RemainderRangeStatus> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
                    @Override
                    public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
                        // Parameter characteristic, as used by setRemainderRange.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // A get supplies only the leading 0 and the parameter number. Its content
                        // is null, unlike the setter's encoded flag.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x0F,
                                null);

                        // Sent as a write, with the reply delivered to the listener.
                        BleRequest<RemainderRangeStatus> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<RemainderRangeStatus>() {
                                    @Override
                                    public void onResponse(RemainderRangeStatus response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // Creator taken at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<RemainderRangeStatus>() {
                            @Override
                            public RemainderRangeStatus parseData(BleResponse response) {
                                RemainderRangeStatus rc = null;
                                try {
                                    // Uses getParamsContent on the reply before mapping, like
                                    // every parameter getter.
                                    rc = RkFieldConverter.bytes2entity(new RemainderRangeStatus(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // A failure reaches the subscriber as ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // The map entry is made before queuing.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Queued once registered.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cancel-and-remove on unsubscribe.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a BatteryParameter under parameter number 0x03 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(final String address, final BatteryParameter bp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Guards entity2bytes and the rest of setup, sending any exception to
                        // onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Encodes the caller's BatteryParameter at subscription time.
                            byte[] content = RkFieldConverter.entity2bytes(bp);
                            // Leading 1, parameter 0x03. getBatteryParameter uses the same 0x03
                            // with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x03, content);

                            // The write's listener emits the ConfigResult and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The creator is attached here.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply goes into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // Mapping errors are reported as ParseError.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Recorded before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // The frame is queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions reach onError unwrapped.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x03 and emits the content parsed as BatteryParameter.
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(final String address) {
        // Key taken when getBatteryParameter runs.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<BatteryParameter>>() {
            @Override
            public Observable<BatteryParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
                    @Override
                    public void call(final Subscriber<? super BatteryParameter> subscriber) {
                        // Same parameter characteristic as the setter.
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0 and 0x03 with null content, making this the read counterpart
                        // of setBatteryParameter.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x03,
                                null);

                        // A write frame whose answer comes back through the listener.
                        BleRequest<BatteryParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<BatteryParameter>() {
                                    @Override
                                    public void onResponse(BatteryParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // Creator read at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<BatteryParameter>() {
                            @Override
                            public BatteryParameter parseData(BleResponse response) {
                                BatteryParameter rc = null;
                                try {
                                    // The content is extracted from the reply and mapped into a
                                    // new BatteryParameter.
                                    rc = RkFieldConverter.bytes2entity(new BatteryParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Failures are surfaced as ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Registered before the queue add.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // The read frame is queued.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancels if undelivered and removes the key.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes an ElectricMachineParameter under parameter number 0x02 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(final String address, final ElectricMachineParameter emp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Any setup exception, including one from entity2bytes, goes to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Serialises emp when the subscription starts.
                            byte[] content = RkFieldConverter.entity2bytes(emp);
                            // Leading 1 with parameter 0x02. getElectricMachineParameter reads
                            // 0x02 with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x02, content);

                            // The listener emits a single ConfigResult.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The whole reply is converted into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on mapping failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // The entry precedes queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Sends the write.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x02 and emits the content parsed as ElectricMachineParameter.
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(final String address) {
        // Key fixed at call time.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ElectricMachineParameter>>() {
            @Override
            public Observable<ElectricMachineParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
                    @Override
                    public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0, parameter 0x02, no content.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x02,
                                null);

                        // A write request answered via the listener.
                        BleRequest<ElectricMachineParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<ElectricMachineParameter>() {
                                    @Override
                                    public void onResponse(ElectricMachineParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is read at subscription time.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<ElectricMachineParameter>() {
                            @Override
                            public ElectricMachineParameter parseData(BleResponse response) {
                                ElectricMachineParameter rc = null;
                                try {
                                    // Extracts the content with getParamsContent before mapping
                                    // into ElectricMachineParameter.
                                    rc = RkFieldConverter.bytes2entity(new ElectricMachineParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // ParseError for conversion failures.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Registered first so the cleanup can find it.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Queued after registration.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered and remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes an ECUParameter under parameter number 0x04 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setECUParameter(final String address, final ECUParameter ecup) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Routes any setup failure to onError, skipping registration and queuing.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Encodes ecup at subscription time.
                            byte[] content = RkFieldConverter.entity2bytes(ecup);
                            // Leading 1 with 0x04. getECUParameter uses 0x04 with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x04, content);

                            // The listener emits once and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The creator is attached.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // Mapping errors become ParseError.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The raw setup exception goes to onError.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // The usual cancel-and-remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x04 and parses the content into ECUParameter.
     */
    @Override
    public Observable<ECUParameter> getECUParameter(final String address) {
        // Key set when the method is called.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ECUParameter>>() {
            @Override
            public Observable<ECUParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ECUParameter>() {
                    @Override
                    public void call(final Subscriber<? super ECUParameter> subscriber) {
                        // Unlike the other parameter getters, this one wraps its setup in
                        // try/catch, so a failure in createTarget or combinParams goes to onError
                        // through this code.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Leading 0, parameter 0x04, null content.
                            byte[] msg = BleParamUtils.combinParams(
                                    0,
                                    0x04,
                                    null);

                            // A write carrying the read request.
                            BleRequest<ECUParameter> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ECUParameter>() {
                                        @Override
                                        public void onResponse(ECUParameter response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator read at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ECUParameter>() {
                                @Override
                                public ECUParameter parseData(BleResponse response) {
                                    ECUParameter rc = null;
                                    try {
                                        // Extracted reply content fills a new ECUParameter.
                                        rc = RkFieldConverter.bytes2entity(new ECUParameter(),
                                                BleParamUtils.getParamsContent(response.data));
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on conversion failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Entry made before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // The frame is queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions are passed on unwrapped.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel if undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a MotorControllerParameter under parameter number 0x12 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(final String address, final MotorControllerParameter mcp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Sends any setup exception to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Serialises mcp when subscribed.
                            byte[] content = RkFieldConverter.entity2bytes(mcp);
                            // Leading 1 with 0x12. The getter uses 0x12 with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x12, content);

                            // Single emission followed by completion.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached at subscription time.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The whole reply goes into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // Mapping failures become ParseError.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Registered before the add.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cleanup for this key.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x12 and emits MotorControllerParameter from the reply content.
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(final String address) {
        // Key fixed at call time.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<MotorControllerParameter>>() {
            @Override
            public Observable<MotorControllerParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
                    @Override
                    public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0 and 0x12 with no content.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x12,
                                null);

                        // Sent as a write frame, with the answer handled by the listener.
                        BleRequest<MotorControllerParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<MotorControllerParameter>() {
                                    @Override
                                    public void onResponse(MotorControllerParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is taken at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<MotorControllerParameter>() {
                            @Override
                            public MotorControllerParameter parseData(BleResponse response) {
                                MotorControllerParameter rc = null;
                                try {
                                    // getParamsContent strips the reply before mapping into
                                    // MotorControllerParameter.
                                    rc = RkFieldConverter.bytes2entity(new MotorControllerParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Conversion errors become ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Stored before queuing.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // The read frame is queued.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered, then removal.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a SpeedParameter under parameter number 0x13 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(final String address, final SpeedParameter sp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Catches any setup exception and reports it to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Encodes sp at subscription.
                            byte[] content = RkFieldConverter.entity2bytes(sp);
                            // Leading 1 with 0x13. getSpeedParameter uses 0x13 with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x13, content);

                            // Emits the ConfigResult once.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Registered first.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup exception.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x13 and parses the reply content into SpeedParameter.
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(final String address) {
        // Key fixed when called.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<SpeedParameter>>() {
            @Override
            public Observable<SpeedParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
                    @Override
                    public void call(final Subscriber<? super SpeedParameter> subscriber) {
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0, parameter 0x13, null content.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x13,
                                null);

                        // A write frame answered through the listener.
                        BleRequest<SpeedParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<SpeedParameter>() {
                                    @Override
                                    public void onResponse(SpeedParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is read at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<SpeedParameter>() {
                            @Override
                            public SpeedParameter parseData(BleResponse response) {
                                SpeedParameter rc = null;
                                try {
                                    // Extracted content becomes a new SpeedParameter.
                                    rc = RkFieldConverter.bytes2entity(new SpeedParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Conversion failures become ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // The entry precedes the queue add.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Sends the read frame.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered and remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a GearParameter under parameter number 0x0E and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setGearParameter(final String address, final GearParameter gp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Setup exceptions go to onError, and nothing is queued.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Encodes gp when subscribed.
                            byte[] content = RkFieldConverter.entity2bytes(gp);
                            // Leading 1 with 0x0E. The getter pairs 0x0E with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x0E, content);

                            // The listener emits once and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on mapping failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // The usual cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x0E and emits GearParameter from the reply content.
     */
    @Override
    public Observable<GearParameter> getGearParameter(final String address) {
        // Key set at call time.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<GearParameter>>() {
            @Override
            public Observable<GearParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<GearParameter>() {
                    @Override
                    public void call(final Subscriber<? super GearParameter> subscriber) {
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0 and 0x0E with no content.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x0E,
                                null);

                        // A write request answered through the listener.
                        BleRequest<GearParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<GearParameter>() {
                                    @Override
                                    public void onResponse(GearParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is read at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<GearParameter>() {
                            @Override
                            public GearParameter parseData(BleResponse response) {
                                GearParameter rc = null;
                                try {
                                    // getParamsContent extracts the reply content before mapping
                                    // into GearParameter.
                                    rc = RkFieldConverter.bytes2entity(new GearParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // Conversion errors become ParseError.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Registered before the add.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Queued.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a TurboParameter under parameter number 0x14 and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(final String address, final TurboParameter tp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Any setup exception goes to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // Serialises tp at subscription.
                            byte[] content = RkFieldConverter.entity2bytes(tp);
                            // Leading 1 with 0x14. getTurboParameter uses 0x14 with leading 0.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x14, content);

                            // Single emission followed by completion.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is converted.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // The entry is made first.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Reads parameter 0x14 and parses the reply content into TurboParameter.
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(final String address) {
        // Key fixed when called.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<TurboParameter>>() {
            @Override
            public Observable<TurboParameter> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
                    @Override
                    public void call(final Subscriber<? super TurboParameter> subscriber) {
                        String url = BleUtil.createTarget(address,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);
                        // Leading 0, parameter 0x14, null content.
                        byte[] msg = BleParamUtils.combinParams(
                                0,
                                0x14,
                                null);

                        // A write frame whose reply the listener receives.
                        BleRequest<TurboParameter> request = new BleRequest<>(
                                BleRequest.METHOD_WRITE, url, msg,
                                new Response.Listener<TurboParameter>() {
                                    @Override
                                    public void onResponse(TurboParameter response) {
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    }
                                }, subscriber::onError);
                        // The creator is taken at subscription.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest
                                .ResponseDataParser<TurboParameter>() {
                            @Override
                            public TurboParameter parseData(BleResponse response) {
                                TurboParameter rc = null;
                                try {
                                    // Extracted content fills a new TurboParameter.
                                    rc = RkFieldConverter.bytes2entity(new TurboParameter(),
                                            BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // ParseError on conversion failure.
                                    subscriber.onError(new ParseError(e));
                                }

                                return rc;
                            }
                        });
                        // Stored before queuing.
                        synchronized (allRequest) {
                            allRequest.put(requestKey, request);
                        }
                        // Sends the read frame.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel if undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes an on/off flag under parameter number 0x15 and returns the ConfigResult. No method in
     * this class reads 0x15 back.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(final String address, final boolean isOpen) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Guards the flag encoding, framing and queuing, sending any exception to
                        // onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // The flag is converted the same way as in setRemainderRange: through
                            // changeBoolean2Int, then getParamsContent.
                            byte[] content = BleParamUtils.getParamsContent(
                                    BleParamUtils.changeBoolean2Int(isOpen));
                            // Leading 1 with parameter 0x15.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x15, content);

                            // Emits the ConfigResult once and completes.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Creator attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on mapping failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Registered before the add.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // The usual cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Sends an UpgradeFirmware description to SPIRIT_UEUPGRADE and emits the device's
     * UpgradeRequestResult.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(final String address, final UpgradeFirmware uf) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<UpgradeRequestResult>>() {
            @Override
            public Observable<UpgradeRequestResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeRequestResult> subscriber) {
                        // Catches failures from entity2bytes and the rest of setup.
                        try {
                            // startPackage, endPackage and checkUpgradeFileMD5 share
                            // SPIRIT_UEUPGRADE. transmitFrameData alone uses
                            // SPIRIT_UEUPGRADE_DATA.
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);
                            // Uses the two-argument combinParams, a leading int followed by
                            // content with no parameter number. The upgrade calls pass 8, 1, 3 and
                            // 5 here.
                            byte[] msg = BleParamUtils.combinParams(
                                    8,
                                    RkFieldConverter.entity2bytes(uf));

                            // The listener emits one UpgradeRequestResult.
                            BleRequest<UpgradeRequestResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<UpgradeRequestResult>() {
                                        @Override
                                        public void onResponse(UpgradeRequestResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Only the upgrade calls set a retry policy. This one passes 30000 as
                            // the first argument, where startPackage, transmitFrameData,
                            // endPackage and checkUpgradeFileMD5 pass 5000, with 0 and 1.0F in all
                            // of them.
                            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                                    0,
                                    1.0F));
                            // Creator attached.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<UpgradeRequestResult>() {
                                @Override
                                public UpgradeRequestResult parseData(BleResponse response) {
                                    UpgradeRequestResult rc = null;
                                    try {
                                        // The whole reply is mapped into UpgradeRequestResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new UpgradeRequestResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions go to onError unwrapped.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Sends an UpgradeStartPackage to SPIRIT_UEUPGRADE and emits the UpgradeResult.
     */
    @Override
    public Observable<UpgradeResult> startPackage(final String address, final UpgradeStartPackage usp) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        // Setup failures are routed to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);
                            // Leading int 1 followed by the serialised start package.
                            byte[] msg = BleParamUtils.combinParams(
                                    1,
                                    RkFieldConverter.entity2bytes(usp));

                            // Emits once and completes.
                            BleRequest<UpgradeResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<UpgradeResult>() {
                                        @Override
                                        public void onResponse(UpgradeResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Sets a retry policy of 5000, 0 and 1.0F. The same values are used by
                            // transmitFrameData, endPackage and checkUpgradeFileMD5.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                                    0,
                                    1.0F));
                            // The creator is read at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parseData(BleResponse response) {
                                    UpgradeResult rc = null;
                                    try {
                                        // The full reply is mapped into UpgradeResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on conversion failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Registered before the add.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup exception.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes a caller-built byte array to SPIRIT_UEUPGRADE_DATA and completes when the request's
     * listener fires.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(final String address, final byte[] msg) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        // Guards target creation and queuing.
                        try {
                            // The only use of SPIRIT_UEUPGRADE_DATA in this class.
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE_DATA);

                            // msg is handed over as given, with no combinParams framing and no
                            // entity conversion.
                            BleRequest<UpgradeResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<UpgradeResult>() {
                                        @Override
                                        public void onResponse(UpgradeResult response) {
                                            // Forwards whatever value the request delivers to
                                            // onResponse, then completes.
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Same 5000, 0 and 1.0F policy as the other package calls.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                                    0,
                                    1.0F));
                            // Creator attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            // This parser ignores the response bytes and always returns null. No
                            // ParseError can arise here.
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parseData(BleResponse response) {
                                    return null;
                                }
                            });
                            // Recorded before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Sends the frame.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Setup errors go to onError unwrapped.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel-if-undelivered cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Sends an UpgradeEndPackage to SPIRIT_UEUPGRADE and emits the UpgradeResult.
     */
    @Override
    public Observable<UpgradeResult> endPackage(final String address, final UpgradeEndPackage uep) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        // Setup exceptions are reported to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);
                            // Leading int 3 followed by the serialised end package.
                            byte[] msg = BleParamUtils.combinParams(
                                    3,
                                    RkFieldConverter.entity2bytes(uep));

                            // Emits a single UpgradeResult.
                            BleRequest<UpgradeResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<UpgradeResult>() {
                                        @Override
                                        public void onResponse(UpgradeResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // Same 5000, 0 and 1.0F retry policy as startPackage.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                                    0,
                                    1.0F));
                            // Creator attached.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parseData(BleResponse response) {
                                    UpgradeResult rc = null;
                                    try {
                                        // The full reply is converted into UpgradeResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored before the add.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cleanup.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Sends an UpgradeFirmwareCheck to SPIRIT_UEUPGRADE and emits the device's UpgradeResult.
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(final String address, final UpgradeFirmwareCheck ufc) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        // Catches failures during encoding and setup.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);
                            // Leading int 5 followed by the serialised check object.
                            byte[] msg = BleParamUtils.combinParams(
                                    5,
                                    RkFieldConverter.entity2bytes(ufc));

                            // A single emission followed by completion.
                            BleRequest<UpgradeResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<UpgradeResult>() {
                                        @Override
                                        public void onResponse(UpgradeResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The 5000, 0 and 1.0F retry policy shared with the other package
                            // calls.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000,
                                    0,
                                    1.0F));
                            // Creator attached at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parseData(BleResponse response) {
                                    UpgradeResult rc = null;
                                    try {
                                        // The whole reply is mapped into UpgradeResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on conversion failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Registered first.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup exception.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Cancel if undelivered, then remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Writes parameter 0x01 with leading 1 and no content, and returns the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> restartECU(final String address) {
        // Call-time key.
        final String requestKey = address + System.currentTimeMillis();
        return Observable.just(address).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String address) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        // Routes any setup failure to onError.
                        try {
                            String url = BleUtil.createTarget(address,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // The only write with leading 1 and null content. Every other set call
                            // supplies bytes.
                            byte[] msg = BleParamUtils.combinParams(
                                    1, 0x01, null);

                            // Emits the ConfigResult once.
                            BleRequest<ConfigResult> request = new BleRequest<>(
                                    BleRequest.METHOD_WRITE, url, msg,
                                    new Response.Listener<ConfigResult>() {
                                        @Override
                                        public void onResponse(ConfigResult response) {
                                            subscriber.onNext(response);
                                            subscriber.onCompleted();
                                        }
                                    }, subscriber::onError);
                            // The creator is read at subscription.
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest
                                    .ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parseData(BleResponse response) {
                                    ConfigResult rc = null;
                                    try {
                                        // The full reply is mapped into ConfigResult.
                                        rc = RkFieldConverter.bytes2entity(
                                                new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        // ParseError on mapping failure.
                                        subscriber.onError(new ParseError(e));
                                    }

                                    return rc;
                                }
                            });
                            // Stored before queuing.
                            synchronized (allRequest) {
                                allRequest.put(requestKey, request);
                            }
                            // Queued.
                            mRequestQueue.add(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unwrapped setup error.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                // Standard cancel-and-remove.
                synchronized (allRequest) {
                    BleRequest<?> request = allRequest.get(requestKey);
                    if (request != null) {
                        if (!request.hasHadResponseDelivered()) {
                            request.cancel();
                        }
                        allRequest.remove(requestKey);
                    }
                }
            }
        });
    }

    /**
     * Replaces the creator handed to requests built from now on, including those of Observables
     * already returned but not yet subscribed. Requests already built were given the earlier
     * value. Passing null means later requests receive null.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.mAuthCodeCreator = authCodeCreator;
    }
}
