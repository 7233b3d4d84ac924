package com.garvatec.ble.toolbox.protocol;

import android.util.Log;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BitConvert;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleUtil;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.HexString;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.RK4102BleParamUtils;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.Response;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.NotifyInfo;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUPDParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCURequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.SyncTime;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UeUDID;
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
import com.garvatec.upgrade.utils.ParamUtils;

import java.util.Arrays;
import java.util.IdentityHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * One instance serves any number of devices: the MAC address arrives with each call and is folded
 * into both the GATT target and the keyString, while the queue, the auth code creator and
 * allRequest are shared by every call made on the instance, from whatever thread.
 */
public class Rk4103ApiServiceImpl implements Rk4103ApiService {

    /**
     * Null until setAuthCodeCreator is called. Each request copies whatever value this field holds
     * when its Observable is subscribed, not when the API method was called, so a later change
     * affects only requests built afterwards.
     */
    private AuthCodeCreator mAuthCodeCreator;
    /**
     * The one queue every request of this instance goes to; the QUEUE_SIZE checks at the top of
     * most methods also read its enqueued count. It is assigned only in the constructor.
     */
    private RequestQueue mRequestQueue;
    /**
     * Maps each call's keyString to the request built for it. It is touched from the subscribing
     * thread (put) and from whichever thread ends the subscription (get and remove), so every
     * access is inside synchronized (allRequest). Keyed by the keyString object itself: two calls
     * in one millisecond build equal strings, and one call's cleanup must not cancel the other's
     * request.
     */
    private final IdentityHashMap<String, BleRequest<?>> allRequest = new IdentityHashMap<String,  BleRequest<?>>();
    /**
     * Takes only the queue; the auth code creator stays null here, so requests subscribed before
     * setAuthCodeCreator runs are given null as their creator.
     */
    public Rk4103ApiServiceImpl(RequestQueue requestQueue) {
        this.mRequestQueue = requestQueue;
    }


    /**
     * Sends a key-function command to the SPIRIT_KEYFUNC characteristic. lock, unlock, find,
     * openBox, powerOn, powerOff and forcePowerOff share this exact shape and differ only in the
     * integer passed to getParamsContent; none of the seven checks the queue size, and all seven
     * build an ImmediateBleRequest where most other methods build a plain BleRequest. The returned
     * Observable emits one RemoteControlResult and completes, or ends with an error.
     */
    @Override
    public Observable<RemoteControlResult> lock(String macAddress) {
        // Built once per call from the MAC address and the current millisecond count; for
        // macAddress "M" at millisecond 1000 the text is "M1000". Because the map compares keys by
        // identity, what matters is that this one String object is captured by both the
        // OnSubscribe and the doOnUnsubscribe action, which is why it is computed here in the
        // method body and not inside either of them.
        final String keyString = macAddress + System.currentTimeMillis();
        // Observable.just followed by flatMap defers the whole body to subscription, so calling
        // lock by itself sends nothing. Each subscription runs the OnSubscribe again and builds a
        // fresh request under the same keyString object, and the put then replaces whatever entry
        // an earlier subscription of this same Observable left behind.
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        // The target names the device, the service and the characteristic the
                        // request goes to; every method in this class uses
                        // SERVICE_SPIRIT_SYNC_DATA and varies only the characteristic.
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // getParamsContent(int) turns the command value into the payload bytes;
                        // this class passes the literal as is and leaves the byte layout to
                        // RK4102BleParamUtils.
                        byte[] params = RK4102BleParamUtils.getParamsContent(0);

                        // Emits the parsed result and then completes, so a subscriber sees a
                        // single item followed by completion rather than an open stream; the
                        // completion is also what triggers the cleanup action through
                        // unsubscription.
                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        // Request failures are forwarded unchanged to this subscription's
                        // subscriber; the error ends the stream, and the unsubscription that
                        // follows runs the cleanup action below.
                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        // Read at subscription time rather than when lock was called; if
                        // setAuthCodeCreator has not run yet, the request carries null.
                        request.setAuthCodeCreator(mAuthCodeCreator);
                        // The whole response.data array is mapped onto a new RemoteControlResult
                        // with no bytes removed first, unlike the parameter getters further down,
                        // which pass the reply through getParamsContent before mapping.
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                // On a conversion failure the parser itself sends a ParseError to
                                // the subscriber and hands null back to the request, so that
                                // terminal event comes from here rather than from errorListener,
                                // and the subscriber cannot tell from the exception type alone
                                // which part of the reply was rejected.
                                try {
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        // The entry is recorded before the request is queued, so that an
                        // unsubscription arriving while the request is in flight can always find
                        // it to cancel; this lock pairs with the one in the cleanup action.
                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued last, after listener, parser and auth code creator are attached,
                        // because the queue may start processing the request as soon as it holds
                        // it.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            // Runs when the subscriber unsubscribes, which subscriptions made through RxJava 1's
            // subscribe also do right after onCompleted or onError; it is the one place where this
            // call's entry leaves allRequest.
            @Override
            public void call() {
                // get, cancel and remove happen under one lock so that no put from another thread
                // can slip in between the lookup and the removal.
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    // null when unsubscription comes before the OnSubscribe reached its put, or
                    // when the entry was already removed, so running the cleanup twice does
                    // nothing the second time.
                    if (removeRequest != null) {

                        // A request that already delivered its response is left as it is; only one
                        // still waiting is cancelled, so unsubscribing after a normal completion
                        // does not cancel finished work.
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        // Removed in both branches, so the map does not grow by one entry for
                        // every finished call.
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Same flow as lock, with 17 given to getParamsContent instead of 0; target, parser, map
     * handling and cleanup are identical, and as in lock no queue size check is made before the
     * Observable is built.
     */
    @Override
    public Observable<RemoteControlResult> unlock(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // The only line that differs from lock; getParamsContent builds the
                        // payload from 17.
                        byte[] params = RK4102BleParamUtils.getParamsContent(17);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        // The Immediate request class is used by the seven key-function methods
                        // and by syncTime; every other method in this class builds a plain
                        // BleRequest.
                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                try {
                                    // Parsed like lock's reply: the full data array, with nothing
                                    // stripped, into a new RemoteControlResult.
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Added without consulting getEnqueuedNumber, so an unlock is queued even
                        // when the queue holds more than QUEUE_SIZE requests.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        // After a successful unlock the request reports its response delivered, so
                        // this branch is skipped and the entry is only removed from the map.
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Key-function command built from the value 1, otherwise identical to lock and unlock, and
     * like them queued without a QUEUE_SIZE check. The emitted RemoteControlResult is mapped from
     * the complete reply.
     */
    @Override
    public Observable<RemoteControlResult> find(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // 1 is the value handed to getParamsContent for this command; each of the
                        // seven key-function methods passes a different value, and nothing else in
                        // the request distinguishes them.
                        byte[] params = RK4102BleParamUtils.getParamsContent(1);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        // find sets no retry policy, so its retry behaviour is whatever a new
                        // BleRequest starts with; failures end this Observable directly through
                        // onError.
                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                try {
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Because the put came first, the entry is already in the map by the time
                        // the queue can act on the request, whichever thread delivers the reply.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    // keyString is the variable captured from this find call, so this lookup
                    // reaches only the request built for it, even if other find calls for the same
                    // device are pending.
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });

    }

    /**
     * Key-function command built from the value 2 on the same characteristic as lock; the returned
     * Observable emits one RemoteControlResult or an error, and nothing is sent until it is
     * subscribed.
     */
    @Override
    public Observable<RemoteControlResult> openBox(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // 2 goes through getParamsContent unchanged by this class; how it is laid
                        // out in bytes is decided by RK4102BleParamUtils.
                        byte[] params = RK4102BleParamUtils.getParamsContent(2);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        // An ImmediateBleRequest as for every key-function command; target,
                        // params, listener and error listener are fixed by the constructor, while
                        // the auth code creator and parser are set on the lines after it.
                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                try {
                                    // A reply that RkFieldConverter cannot map is reported as a
                                    // ParseError built from the converter's exception, so the
                                    // subscriber gets that instead of a RemoteControlResult.
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued with no size check, like every key-function command, so this call
                        // is not refused with QueueBeFullError.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        // Unsubscribing before any reply arrives cancels the queued request here,
                        // so a dropped subscription does not leave the command waiting.
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });

    }

    /**
     * Key-function command built from the value 4: no queue check, an ImmediateBleRequest, and a
     * RemoteControlResult parsed from the whole reply, exactly as in lock.
     */
    @Override
    public Observable<RemoteControlResult> powerOn(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // 4 is this command's value; powerOff uses 5 and forcePowerOff 8, so the
                        // three power commands differ only on this line.
                        byte[] params = RK4102BleParamUtils.getParamsContent(4);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                // result stays null unless bytes2entity returns normally, and that
                                // null is what the request gets back when parsing fails.
                                RemoteControlResult result = null;
                                try {
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        // Synchronized because the cleanup of another call may be touching the map
                        // from whatever thread ended its subscription while this put runs.
                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Reached only for a request whose response has not been delivered, so
                            // a power-on that already answered is never cancelled after the fact.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Key-function command built from the value 5, sharing lock's target, request class, parser
     * and cleanup; the emitted RemoteControlResult comes from the whole reply.
     */
    @Override
    public Observable<RemoteControlResult> powerOff(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // 5 selects this command through getParamsContent, where powerOn passes 4.
                        byte[] params = RK4102BleParamUtils.getParamsContent(5);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        // The error listener calls onError on the subscriber created for this
                        // subscription, so each subscription's failures reach only its own
                        // subscriber.
                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                try {
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued with no QUEUE_SIZE check, so this command is not refused however
                        // many requests are already waiting.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        // Removed whether or not a cancel was issued, leaving no entry for this
                        // keyString once the subscription ends.
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Key-function command built from the value 8; apart from that value it is the same as
     * powerOff, down to the request class, the parser and the cleanup.
     */
    @Override
    public Observable<RemoteControlResult> forcePowerOff(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteControlResult>>() {
            @Override
            public Observable<RemoteControlResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
                    @Override
                    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_KEYFUNC);
                        // The seven key-function methods pass 0, 17, 1, 2, 4, 5 and 8 to
                        // getParamsContent; this is the 8.
                        byte[] params = RK4102BleParamUtils.getParamsContent(8);

                        Response.Listener<RemoteControlResult> listener = new Response.Listener<RemoteControlResult>() {

                            @Override
                            public void onResponse(RemoteControlResult response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        // Built with METHOD_WRITE as an ImmediateBleRequest, the same class and
                        // method as the other key-function commands.
                        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteControlResult>() {
                            @Override
                            public RemoteControlResult parse(BleResponse response) {
                                RemoteControlResult result = null;
                                try {
                                    result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // As with the other key-function methods, the request joins the queue
                        // regardless of how many requests are already waiting in it.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Cancels only an undelivered request; a forced power-off that has
                            // already answered is just dropped from the map.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });

    }


    /**
     * Writes a query to SPIRIT_WRT_PARAM with combinParams(0x00, 29, null) and a retry policy,
     * without a QUEUE_SIZE check. Its parser builds no NotifyInfo and reports each reply through
     * onError, so a caller reads the reply from the exception message rather than from an emitted
     * item.
     */
    @Override
    public Observable<NotifyInfo> getNotify(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<NotifyInfo>>() {
            @Override
            public Observable<NotifyInfo> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<NotifyInfo>() {
                    @Override
                    public void call(final Subscriber<? super NotifyInfo> subscriber) {
                        // SPIRIT_WRT_PARAM, not SPIRIT_KEYFUNC: from here on, parameter reads and
                        // writes go to this characteristic, with the second combinParams argument
                        // varying per method.
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        // First argument 0x00 and a null payload, the form most getters in this
                        // class use; 29 is sent by no other method here.
                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 29, null);
                        Response.Listener<NotifyInfo> listener = new Response.Listener<NotifyInfo>() {

                            @Override
                            public void onResponse(NotifyInfo response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        // A failure of the request and the parser's hex report both arrive through
                        // onError; the parser's one is an IllegalAccessException whose message is
                        // the hex text of the reply bytes.
                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<NotifyInfo> request = new BleRequest<NotifyInfo>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        // One of three non-upgrade requests that set a retry policy, all three
                        // with the arguments 500, 0 and 1; the other two are getFirmwareVersion
                        // and getBCUPDParameter.
                        request.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1));
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<NotifyInfo>() {
                            @Override
                            public NotifyInfo parse(BleResponse response) {
                                // No statement assigns result, so this parser returns null for
                                // every reply.
                                NotifyInfo result = null;
                                Log.d("notifyResponse", "zcj: " + response.data);
                                // The raw reply is handed to the subscriber as a hex string through onError
                                subscriber.onError(new IllegalAccessException(HexString.bytesToHex(response.data)));
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued without the QUEUE_SIZE check that the status and parameter
                        // methods make.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    // Uses the key captured at this getNotify call, so a second getNotify on the
                    // same device does not disturb this entry.
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Reads the SPIRIT_SYNCDATA characteristic with METHOD_READ and no payload, one of two plain
     * reads in this class together with getFault. The reply is mapped whole into a VehicleStatus
     * that also keeps the raw bytes.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(String macAddress) {
        // The count is read when getVehicleStatus is called, not when the Observable is
        // subscribed. The test is strictly greater than: with a limit of 10, a queue holding 10
        // lets the call go ahead and the add makes 11, while a queue already holding 11 refuses
        // it.
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            // Returns an Observable that errors as soon as it is subscribed; no keyString or map
            // entry is made for it, so there is nothing for a cleanup to do.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<VehicleStatus>>() {
            @Override
            public Observable<VehicleStatus> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
                    @Override
                    public void call(final Subscriber<? super VehicleStatus> subscriber) {
                        // SPIRIT_SYNCDATA is read directly; no command number is written before it
                        // in this method.
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_SYNCDATA);

                        Response.Listener<VehicleStatus> listener = new Response.Listener<VehicleStatus>() {
                            @Override
                            public void onResponse(VehicleStatus response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        // A read request carries no payload, so params is null here.
                        BleRequest<VehicleStatus> request = new BleRequest<VehicleStatus>(
                                BleRequest.METHOD_READ,
                                target, null, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<VehicleStatus>() {
                            @Override
                            public VehicleStatus parse(BleResponse response) {
                                VehicleStatus result = null;
                                try {
                                    // Mapped from the whole reply, as in the key-function methods,
                                    // with no getParamsContent step.
                                    result = RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
                                    // Stores the raw reply next to the parsed fields; this line is
                                    // skipped when bytes2entity throws, so a failed parse returns
                                    // null rather than a half-filled VehicleStatus.
                                    result.setOriginBytes(response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // The QUEUE_SIZE test at the top is the only limit this method puts on
                        // repeated status reads; each subscription adds one more request.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // A status read still waiting when its subscriber leaves is cancelled,
                            // so the queue does not keep a read nobody will receive.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Same read pattern as getVehicleStatus, on the SPIRIT_FAULTDATA characteristic, mapping the
     * whole reply into an RK4103Fault that keeps its raw bytes. It is refused up front when the
     * queue is over QUEUE_SIZE.
     */
    @Override
    public Observable<RK4103Fault> getFault(String macAddress) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RK4103Fault>>() {
            @Override
            public Observable<RK4103Fault> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RK4103Fault>() {
                    @Override
                    public void call(final Subscriber<? super RK4103Fault> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_FAULTDATA);

                        Response.Listener<RK4103Fault> listener = new Response.Listener<RK4103Fault>() {
                            @Override
                            public void onResponse(RK4103Fault response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        // METHOD_READ with null params, exactly as getVehicleStatus builds its
                        // request.
                        BleRequest<RK4103Fault> request = new BleRequest<RK4103Fault>(
                                BleRequest.METHOD_READ,
                                target, null, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RK4103Fault>() {
                            @Override
                            public RK4103Fault parse(BleResponse response) {
                                RK4103Fault result = null;
                                try {
                                    // The fault record is mapped from the unstripped reply, and
                                    // its raw bytes are kept by setFaultBytes rather than
                                    // setOriginBytes.
                                    result = RkFieldConverter.bytes2entity(new RK4103Fault(), response.data);
                                    result.setFaultBytes(response.data);
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // A conversion failure reaches the subscriber as a ParseError
                                    // from here; the partly built fault object is then dropped and
                                    // null returned.
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Cancels a fault read that has not answered yet; one that delivered
                            // is only removed from the map.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Asks over SPIRIT_WRT_PARAM for a firmware version with command 241 and a one-byte board id.
     * It makes no QUEUE_SIZE check, sets a retry policy, and maps the reply after
     * getParamsContent, keeping those bytes on the result as well.
     */
    @Override
    public Observable<FirmwareVersion> getFirmwareVersion(String macAddress, final int boardId) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<FirmwareVersion>>() {
            @Override
            public Observable<FirmwareVersion> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<FirmwareVersion>() {
                    @Override
                    public void call(final Subscriber<? super FirmwareVersion> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        // boardId is narrowed to its low eight bits: 1 becomes 0x01, 255 becomes
                        // 0xFF (-1 as a Java byte) and 256 wraps to 0x00, so only 0 to 255 reach
                        // the device as given.
                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 241, new byte[]{(byte)boardId});
                        Response.Listener<FirmwareVersion> listener = new Response.Listener<FirmwareVersion>() {
                            @Override
                            public void onResponse(FirmwareVersion response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<FirmwareVersion> request = new BleRequest<FirmwareVersion>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        // The same 500, 0 and 1 that getNotify and getBCUPDParameter pass.
                        request.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1));
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<FirmwareVersion>() {
                            @Override
                            public FirmwareVersion parse(BleResponse response) {
                                FirmwareVersion result = null;
                                try {
                                    // getParamsContent(byte[]) is applied to the reply before
                                    // mapping and called again for the stored copy; both calls
                                    // take the same reply array, so the entity and the raw copy
                                    // come from the same bytes.
                                    result = RkFieldConverter.bytes2entity(new FirmwareVersion(), RK4102BleParamUtils.getParamsContent(response.data));
                                    result.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Unlike getUeUDID, which also sends a one-byte argument, this request is
                        // queued without a QUEUE_SIZE check.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // An unanswered version request is cancelled when its subscriber
                            // leaves.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Queries command 242 with a one-byte type over SPIRIT_WRT_PARAM after a QUEUE_SIZE check; the
     * reply goes through getParamsContent and the result keeps those bytes too. No retry policy is
     * set, unlike getFirmwareVersion.
     */
    @Override
    public Observable<UeUDID> getUeUDID(String macAddress, final int type) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UeUDID>>() {
            @Override
            public Observable<UeUDID> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UeUDID>() {
                    @Override
                    public void call(final Subscriber<? super UeUDID> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        // (byte) type keeps the low eight bits, so type 2 sends 0x02 and type 258
                        // sends 0x02 as well.
                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 242, new byte[]{(byte)type});
                        Response.Listener<UeUDID> listener = new Response.Listener<UeUDID>() {
                            @Override
                            public void onResponse(UeUDID response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<UeUDID> request = new BleRequest<UeUDID>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<UeUDID>() {
                            @Override
                            public UeUDID parse(BleResponse response) {
                                UeUDID result = null;
                                try {
                                    // Same two-step parse as getFirmwareVersion: the
                                    // getParamsContent output is mapped, then stored with
                                    // setOriginBytes.
                                    result = RkFieldConverter.bytes2entity(new UeUDID(), RK4102BleParamUtils.getParamsContent(response.data));
                                    result.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    // When mapping throws, setOriginBytes is never reached and the
                                    // subscriber gets a ParseError from this block.
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {

                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Cancelled only while no response has been delivered.
                            removeRequest.cancel();
                        }

                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Writes a RemoteController record with combinParams(0x01, 12, ...), the 12 that
     * getRemoteControllers sends with 0x00. Everything from target to queueing sits in one try, so
     * a setup failure ends the stream with the thrown exception itself rather than a ParseError.
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(String macAddress, final RemoteController remoteController) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // entity2bytes runs inside the OnSubscribe, so remoteController is
                            // serialized at subscription: changes made to it after
                            // syncRemoteController returns but before subscribing are what gets
                            // sent.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 12,
                                    RkFieldConverter.entity2bytes(remoteController));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            // Failures of the queued write end this Observable through onError
                            // like those of every other method here.
                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        // Setter replies are mapped whole onto ConfigResult; every
                                        // setter in this class parses this way, while most getters
                                        // first pass the reply through getParamsContent.
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        // A controller write still waiting when the subscriber leaves is cancelled
                        // here.
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads one stored remote controller, chosen by controllerNumber, with combinParams(0x00, 12,
     * ...), and maps the reply after getParamsContent onto RemoteController. Its keyString carries
     * extra text compared with the other methods.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(final String macAddress, final int controllerNumber) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        // For macAddress "M", millisecond 1000 and controller 2 the text is
        // "getRemoteControllersM10002". Since the map compares keys by identity, the extra text
        // does not change lookup; the captured object is what matters.
        final String keyString = "getRemoteControllers" + macAddress + System.currentTimeMillis() + controllerNumber;
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemoteController>>() {
            @Override
            public Observable<RemoteController> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemoteController>() {
                    @Override
                    public void call(final Subscriber<? super RemoteController> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        // controllerNumber is cast to one byte, so 3 sends 0x03 and 259 sends 0x03
                        // too.
                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 12, new byte[]{(byte)controllerNumber});
                        Response.Listener<RemoteController> listener = new Response.Listener<RemoteController>() {
                            @Override
                            public void onResponse(RemoteController response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<RemoteController> request = new BleRequest<RemoteController>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemoteController>() {
                            @Override
                            public RemoteController parse(BleResponse response) {
                                RemoteController result = null;
                                try {
                                    // The reply is mapped after getParamsContent onto the same
                                    // RemoteController type that syncRemoteController serializes
                                    // with entity2bytes.
                                    result = RkFieldConverter.bytes2entity(new RemoteController(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Reading several controllers takes several calls; each gets its own key
                        // and its own queued request, and the QUEUE_SIZE check runs once per call.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Writes a single boolean setting with combinParams(0x01, 15, ...); getRemainderRangeStatus
     * sends 0x00 with the same 15. The reply is mapped onto ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(String macAddress, final boolean report) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);
                            // report passes through changeBoolean2Int and then
                            // getParamsContent(int), the same int-to-bytes helper the key-function
                            // methods use, before it becomes the payload for command 15.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 15, RK4102BleParamUtils.getParamsContent(RK4102BleParamUtils.changeBoolean2Int(report)));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        // The acknowledgement is mapped from the whole reply,
                                        // without getParamsContent.
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            // A pending write is cancelled only if its response has not been
                            // delivered.
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });

    }


    /**
     * Asks with combinParams(0x00, 15, null) and maps the reply, after getParamsContent, onto
     * RemainderRangeStatus. No try surrounds the setup here.
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RemainderRangeStatus>>() {
            @Override
            public Observable<RemainderRangeStatus> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
                    @Override
                    public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 15, null);
                        Response.Listener<RemainderRangeStatus> listener = new Response.Listener<RemainderRangeStatus>() {
                            @Override
                            public void onResponse(RemainderRangeStatus response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<RemainderRangeStatus> request = new BleRequest<RemainderRangeStatus>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RemainderRangeStatus>() {
                            @Override
                            public RemainderRangeStatus parse(BleResponse response) {
                                RemainderRangeStatus result = null;
                                try {
                                    // The status is built from getParamsContent of the reply; the
                                    // setter's acknowledgement, by contrast, is mapped whole onto
                                    // ConfigResult.
                                    result = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued only after the QUEUE_SIZE check made when the method was called.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Serializes a BatteryParameter with entity2bytes and writes it with command 3 over
     * SPIRIT_WRT_PARAM; the reply is mapped onto a ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(String macAddress, final BatteryParameter batteryParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // The battery object is serialized at subscription, not at the call; a
                            // converter failure is caught below and sent to onError before
                            // anything is queued.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 3, RkFieldConverter.entity2bytes(batteryParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Catching Exception also covers failures from createTarget and
                            // combinParams, all of which come before the put.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        // An unanswered battery write is cancelled here when the subscriber
                        // leaves.
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 3, null) and rebuilds a BatteryParameter from getParamsContent
     * of the reply, the same type setBatteryParameter serializes.
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<BatteryParameter>>() {
            @Override
            public Observable<BatteryParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
                    @Override
                    public void call(final Subscriber<? super BatteryParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 3, null);
                        Response.Listener<BatteryParameter> listener = new Response.Listener<BatteryParameter>() {
                            @Override
                            public void onResponse(BatteryParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<BatteryParameter> request = new BleRequest<BatteryParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<BatteryParameter>() {
                            @Override
                            public BatteryParameter parse(BleResponse response) {
                                BatteryParameter result = null;
                                try {
                                    // Only IllegalAccessException, RkFieldException and
                                    // FieldConvertException are turned into ParseError; anything
                                    // else thrown during mapping is not handled by this parser.
                                    result = RkFieldConverter.bytes2entity(new BatteryParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // No try wraps this setup, unlike the setter, so a throw before this line
                        // is not turned into onError by this method.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes an ElectricMachineParameter with command 2, following the same serialize, queue and
     * ConfigResult pattern as setBatteryParameter.
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String macAddress, final ElectricMachineParameter electricMachineParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // 2 is shared with getElectricMachineParameter, which sends it with
                            // 0x00 instead of 0x01.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 2, RkFieldConverter.entity2bytes(electricMachineParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            // Errors from the request arrive unchanged; only conversion failures
                            // inside the parser are wrapped in ParseError.
                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // A setup failure ends the stream with the original exception, before
                            // any request is queued.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Cancels only a request still waiting for its reply.
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 2, null) and rebuilds an ElectricMachineParameter from
     * getParamsContent of the reply; no try wraps the setup.
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ElectricMachineParameter>>() {
            @Override
            public Observable<ElectricMachineParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
                    @Override
                    public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 2, null);
                        Response.Listener<ElectricMachineParameter> listener = new Response.Listener<ElectricMachineParameter>() {
                            @Override
                            public void onResponse(ElectricMachineParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<ElectricMachineParameter> request = new BleRequest<ElectricMachineParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<ElectricMachineParameter>() {
                            @Override
                            public ElectricMachineParameter parse(BleResponse response) {
                                ElectricMachineParameter result = null;
                                try {
                                    // The same type setElectricMachineParameter serializes is
                                    // rebuilt here from getParamsContent of the reply.
                                    result = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            // An unanswered read is cancelled when its subscriber leaves, so the
                            // queue does not keep a request whose result nobody will receive.
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes an RK4102ECUParameter with command 22; the payload comes from entity2bytes and the
     * reply is mapped whole onto ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setECUParameter(String macAddress, final RK4102ECUParameter ecuParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // ecuParameter is serialized when the Observable is subscribed, so the
                            // value sent is the object's state at that moment.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 22, RkFieldConverter.entity2bytes(ecuParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions reach the subscriber unwrapped.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 22, null); unlike most getters its setup sits in a try, so any
     * throw before queueing reaches the subscriber as onError.
     */
    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RK4102ECUParameter>>() {
            @Override
            public Observable<RK4102ECUParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RK4102ECUParameter>() {
                    @Override
                    public void call(final Subscriber<? super RK4102ECUParameter> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            byte[] params = RK4102BleParamUtils.combinParams(0x00, 22, null);
                            Response.Listener<RK4102ECUParameter> listener = new Response.Listener<RK4102ECUParameter>() {
                                @Override
                                public void onResponse(RK4102ECUParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<RK4102ECUParameter> request = new BleRequest<RK4102ECUParameter>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<RK4102ECUParameter>() {
                                @Override
                                public RK4102ECUParameter parse(BleResponse response) {
                                    RK4102ECUParameter result = null;
                                    try {
                                        // Rebuilt from getParamsContent of the reply into the same
                                        // RK4102ECUParameter type setECUParameter serializes.
                                        result = RkFieldConverter.bytes2entity(new RK4102ECUParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Besides the helper calls, this try also covers mRequestQueue.add,
                            // which runs after the put; if add throws, the entry exists, and the
                            // cleanup that follows onError finds it and, with no response
                            // delivered, cancels it.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with command 27 and is the only 0x00 request here whose payload is a serialized
     * entity: the RK44xxBCURequest supplies the payload, and the reply, after getParamsContent,
     * becomes an RK44xxBCUParameter.
     */
    @Override
    public Observable<RK44xxBCUParameter> getBCUParameter(String macAddress, final RK44xxBCURequest bcuRequest) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RK44xxBCUParameter>>() {
            @Override
            public Observable<RK44xxBCUParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RK44xxBCUParameter>() {
                    @Override
                    public void call(final Subscriber<? super RK44xxBCUParameter> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // bcuRequest is serialized at subscription; a converter failure here
                            // is caught below and ends the stream before a request exists.
                            byte[] params = RK4102BleParamUtils.combinParams(0x00, 27, RkFieldConverter.entity2bytes(bcuRequest));
                            Response.Listener<RK44xxBCUParameter> listener = new Response.Listener<RK44xxBCUParameter>() {
                                @Override
                                public void onResponse(RK44xxBCUParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<RK44xxBCUParameter> request = new BleRequest<RK44xxBCUParameter>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<RK44xxBCUParameter>() {
                                @Override
                                public RK44xxBCUParameter parse(BleResponse response) {
                                    RK44xxBCUParameter result = null;
                                    try {
                                        // Mapped after getParamsContent, like the other parameter
                                        // getters.
                                        result = RkFieldConverter.bytes2entity(new RK44xxBCUParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Covers failures from entity2bytes as well as from the target and
                            // framing helpers.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 28, null), sets the 500, 0, 1 retry policy, and keeps the
     * getParamsContent bytes on the result next to the mapped fields.
     */
    @Override
    public Observable<RK44xxBCUPDParameter> getBCUPDParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<RK44xxBCUPDParameter>>() {
            @Override
            public Observable<RK44xxBCUPDParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<RK44xxBCUPDParameter>() {
                    @Override
                    public void call(final Subscriber<? super RK44xxBCUPDParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 28, null);
                        Response.Listener<RK44xxBCUPDParameter> listener = new Response.Listener<RK44xxBCUPDParameter>() {
                            @Override
                            public void onResponse(RK44xxBCUPDParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<RK44xxBCUPDParameter> request = new BleRequest<RK44xxBCUPDParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        // This retry policy appears here, in getNotify and in getFirmwareVersion;
                        // the neighbouring getBCUParameter sets none.
                        request.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1));
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<RK44xxBCUPDParameter>() {
                            @Override
                            public RK44xxBCUPDParameter parse(BleResponse response) {
                                RK44xxBCUPDParameter result = null;
                                try {
                                    result = RkFieldConverter.bytes2entity(new RK44xxBCUPDParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                    // getParamsContent runs twice on the same reply, once for
                                    // mapping and once for the stored copy; both calls take the
                                    // same reply array.
                                    result.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued after the QUEUE_SIZE check at the top of the method.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes a CustParameter with command 23; serialization, queueing and the ConfigResult parse
     * follow the shared setter pattern.
     */
    @Override
    public Observable<ConfigResult> setCustParameter(String macAddress, final CustParameter custParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // 23 is also the command number getCustParameter sends, with 0x00 as
                            // first argument.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 23, RkFieldConverter.entity2bytes(custParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // The original exception is passed on, so a serialization failure is
                            // not reported as ParseError.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 23, null) inside a try, like getECUParameter, and rebuilds a
     * CustParameter from getParamsContent of the reply.
     */
    @Override
    public Observable<CustParameter> getCustParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<CustParameter>>() {
            @Override
            public Observable<CustParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<CustParameter>() {
                    @Override
                    public void call(final Subscriber<? super CustParameter> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            byte[] params = RK4102BleParamUtils.combinParams(0x00, 23, null);
                            Response.Listener<CustParameter> listener = new Response.Listener<CustParameter>() {
                                @Override
                                public void onResponse(CustParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<CustParameter> request = new BleRequest<CustParameter>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<CustParameter>() {
                                @Override
                                public CustParameter parse(BleResponse response) {
                                    CustParameter result = null;
                                    try {
                                        // The same CustParameter type setCustParameter serializes.
                                        result = RkFieldConverter.bytes2entity(new CustParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions end the stream here instead of escaping the
                            // OnSubscribe.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes call-and-message settings with command 24. Its payload comes from
     * BitConvert.convertCallAndMsgParameter rather than RkFieldConverter.entity2bytes, so the byte
     * layout is whatever BitConvert produces; no getter in this class sends 24.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String macAddress, final CallAndMsgParameter callAndMsgParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // The conversion runs at subscription inside the try, so a throw from
                            // BitConvert becomes onError and nothing is queued.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 24, BitConvert.convertCallAndMsgParameter(callAndMsgParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        // The acknowledgement is mapped whole onto ConfigResult,
                                        // as for the other setters.
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Reached before the put in every case except a throw from the queue
                            // add.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Sends command 25 with a fixed one-byte payload and takes no value from the caller besides
     * the MAC address; the reply is mapped onto ConfigResult.
     */
    @Override
    public Observable<ConfigResult> clearToalMiles(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // The payload is always the single byte 0x01; this method has no
                            // variant that sends anything else.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 25, new byte[]{(byte) 0x01});
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // With a fixed payload, createTarget, combinParams and the queue add
                            // are the setup steps whose exceptions land in this catch.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            // Cancels the command only while no response has been delivered.
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes a MotorControllerParameter with command 18, serialized by entity2bytes, and maps the
     * reply onto ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String macAddress, final MotorControllerParameter motorControllerParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // The motor controller object is serialized when the Observable is
                            // subscribed, not when this method is called.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 18, RkFieldConverter.entity2bytes(motorControllerParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new  BleRequest<ConfigResult>(
                                    1,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions go to the subscriber unchanged.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 18, null) and rebuilds a MotorControllerParameter from
     * getParamsContent of the reply.
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<MotorControllerParameter>>() {
            @Override
            public Observable<MotorControllerParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
                    @Override
                    public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 18, null);
                        Response.Listener<MotorControllerParameter> listener = new Response.Listener<MotorControllerParameter>() {
                            @Override
                            public void onResponse(MotorControllerParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;

                        BleRequest<MotorControllerParameter> request = new BleRequest<MotorControllerParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<MotorControllerParameter>() {
                            @Override
                            public MotorControllerParameter parse(BleResponse response) {
                                MotorControllerParameter result = null;
                                try {
                                    // The same type setMotorControllerParameter takes, so an
                                    // object read here can be passed to that setter.
                                    result = RkFieldConverter.bytes2entity(new MotorControllerParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued after the QUEUE_SIZE check made at the call.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes a SpeedParameter with command 19 through the shared serialize, queue and ConfigResult
     * pattern.
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(String macAddress, final SpeedParameter speedParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // speedParameter is serialized at subscription; a converter failure is
                            // caught below.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 19, RkFieldConverter.entity2bytes(speedParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        // Parse failures arrive as ParseError, setup failures as
                                        // the original exception from the catch below.
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 19, null) and rebuilds a SpeedParameter from getParamsContent
     * of the reply; no try wraps the setup.
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<SpeedParameter>>() {
            @Override
            public Observable<SpeedParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
                    @Override
                    public void call(final Subscriber<? super SpeedParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 19, null);
                        Response.Listener<SpeedParameter> listener = new Response.Listener<SpeedParameter>() {
                            @Override
                            public void onResponse(SpeedParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<SpeedParameter> request = new BleRequest<SpeedParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<SpeedParameter>() {
                            @Override
                            public SpeedParameter parse(BleResponse response) {
                                SpeedParameter result = null;
                                try {
                                    // The same SpeedParameter type setSpeedParameter serializes.
                                    result = RkFieldConverter.bytes2entity(new SpeedParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued after the size check at the top.
                        mRequestQueue.add(request);
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes a GearParameter with command 14 via entity2bytes; the reply becomes a ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setGearParameter(String macAddress, final GearParameter gearParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {

                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // gearParameter is serialized when the Observable is subscribed.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 14, RkFieldConverter.entity2bytes(gearParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // A setup failure ends the stream before anything is queued, unless it
                            // came from the add itself.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 14, null) and rebuilds a GearParameter from getParamsContent
     * of the reply; no try wraps the setup.
     */
    @Override
    public Observable<GearParameter> getGearParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<GearParameter>>() {
            @Override
            public Observable<GearParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<GearParameter>() {
                    @Override
                    public void call(final Subscriber<? super GearParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 14, null);
                        Response.Listener<GearParameter> listener = new Response.Listener<GearParameter>() {
                            @Override
                            public void onResponse(GearParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<GearParameter> request = new BleRequest<GearParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<GearParameter>() {
                            @Override
                            public GearParameter parse(BleResponse response) {
                                GearParameter result = null;
                                try {
                                    // The same GearParameter type setGearParameter serializes.
                                    result = RkFieldConverter.bytes2entity(new GearParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued after the QUEUE_SIZE check made at the call.
                        mRequestQueue.add(request);

                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Writes a TurboParameter with command 20 through the shared serialize, queue and ConfigResult
     * pattern.
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(String macAddress, final TurboParameter turboParameter) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {

                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // turboParameter is serialized at subscription; a converter failure is
                            // caught below and nothing is queued.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 20, RkFieldConverter.entity2bytes(turboParameter));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions reach the subscriber unchanged.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Reads with combinParams(0x00, 20, null) and rebuilds a TurboParameter from getParamsContent
     * of the reply; no try wraps the setup.
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(String macAddress) {

        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<TurboParameter>>() {
            @Override
            public Observable<TurboParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
                    @Override
                    public void call(final Subscriber<? super TurboParameter> subscriber) {
                        String target = BleUtil.createTarget(
                                macAddress,
                                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                CGGattAttributes.SPIRIT_WRT_PARAM);

                        byte[] params = RK4102BleParamUtils.combinParams(0x00, 20, null);
                        Response.Listener<TurboParameter> listener = new Response.Listener<TurboParameter>() {
                            @Override
                            public void onResponse(TurboParameter response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        };

                        Response.ErrorListener errorListener = subscriber::onError;
                        BleRequest<TurboParameter> request = new BleRequest<TurboParameter>(
                                BleRequest.METHOD_WRITE,
                                target, params, listener, errorListener);

                        request.setAuthCodeCreator(mAuthCodeCreator);
                        request.setResponseDataParser(new BleRequest.ResponseDataParser<TurboParameter>() {
                            @Override
                            public TurboParameter parse(BleResponse response) {
                                TurboParameter result = null;
                                try {
                                    // The same TurboParameter type setTurboParameter serializes.
                                    result = RkFieldConverter.bytes2entity(new TurboParameter(), RK4102BleParamUtils.getParamsContent(response.data));
                                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                    e.printStackTrace();
                                    subscriber.onError(new ParseError(e));
                                }
                                return result;
                            }
                        });

                        synchronized (allRequest) {
                            allRequest.put(keyString, request);
                        }
                        // Queued after the QUEUE_SIZE check at the top.
                        mRequestQueue.add(request);

                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Writes command 21 with a payload built by ParamUtils.getGpsStatusParamsBytes from the IMEI
     * string and a flag. It makes no QUEUE_SIZE check, and the reply is mapped onto ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(String macAddress, final String imei, final boolean status) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {


                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // imei and status are captured as final and encoded at subscription;
                            // what getGpsStatusParamsBytes does with a null or unusual imei is up
                            // to that helper, and any exception it throws is caught below.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 21, ParamUtils.getGpsStatusParamsBytes(imei, status));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions, including any from the payload helper, reach the
                            // subscriber unchanged.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Reads with combinParams(0x00, 21, null) without a QUEUE_SIZE check and maps the reply onto
     * GpsParameter. It is the one getter that trims the reply itself, dropping the first three
     * bytes, instead of calling getParamsContent.
     */
    @Override
    public Observable<GpsParameter> getGatewayStatus(String macAddress) {
        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<GpsParameter>>() {
            @Override
            public Observable<GpsParameter> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<GpsParameter>() {
                    @Override
                    public void call(final Subscriber<? super GpsParameter> subscriber) {

                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            byte[] params = RK4102BleParamUtils.combinParams(0x00, 21, null);
                            Response.Listener<GpsParameter> listener = new Response.Listener<GpsParameter>() {
                                @Override
                                public void onResponse(GpsParameter response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<GpsParameter> request = new BleRequest<GpsParameter>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<GpsParameter>() {
                                @Override
                                public GpsParameter parse(BleResponse response) {
                                    GpsParameter result = null;
                                    try {
                                        // Arrays.copyOfRange keeps bytes 3 to the end: a 10-byte
                                        // reply gives a 7-byte array of indices 3 to 9, and a
                                        // 3-byte reply gives an empty array. A reply shorter than
                                        // three bytes makes copyOfRange throw
                                        // ArrayIndexOutOfBoundsException, which is not among the
                                        // caught types and so leaves parse.
                                        result = RkFieldConverter.bytes2entity(new GpsParameter(), Arrays.copyOfRange(response.data, 3, response.data.length));
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions go to the subscriber unchanged.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }


    /**
     * Writes a SyncTime record with command 9 as an ImmediateBleRequest, the only non-key-function
     * method to use that class; there is no QUEUE_SIZE check.
     */
    @Override
    public Observable<ConfigResult> syncTime(String macAddress, final SyncTime syncTime) {

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<ConfigResult>>() {
            @Override
            public Observable<ConfigResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
                    @Override
                    public void call(final Subscriber<? super ConfigResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_WRT_PARAM);

                            // syncTime is serialized at subscription, so if the SyncTime was
                            // filled in when the method was called, a delayed subscription sends
                            // that earlier value.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, 9, RkFieldConverter.entity2bytes(syncTime));
                            Response.Listener<ConfigResult> listener = new Response.Listener<ConfigResult>() {
                                @Override
                                public void onResponse(ConfigResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<ConfigResult> request = new ImmediateBleRequest<ConfigResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<ConfigResult>() {
                                @Override
                                public ConfigResult parse(BleResponse response) {
                                    ConfigResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        } catch (RkFieldException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        } catch (FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Opens a firmware upgrade by writing an UpgradeFirmware record to SPIRIT_UEUPGRADE and maps
     * the whole reply onto UpgradeRequestResult. The upgrade methods call the two-argument
     * combinParams, and nothing in this class enforces an order among requestUpgrade,
     * startPackage, transmitFrameData, endPackage and checkUpgradeFileMD5.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(final String macAddress, final UpgradeFirmware upgradeFirmware) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UpgradeRequestResult>>() {
            @Override
            public Observable<UpgradeRequestResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeRequestResult> subscriber) {

                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);

                            // First argument per step: 0x08 here, 0x01 in startPackage, 0x03 in
                            // endPackage and 0x05 in checkUpgradeFileMD5; transmitFrameData sends
                            // raw bytes without combinParams.
                            byte[] params = RK4102BleParamUtils.combinParams(0x08, RkFieldConverter.entity2bytes(upgradeFirmware));
                            Response.Listener<UpgradeRequestResult> listener = new Response.Listener<UpgradeRequestResult>() {
                                @Override
                                public void onResponse(UpgradeRequestResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<UpgradeRequestResult> request = new BleRequest<UpgradeRequestResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            // 30 * 1000 evaluates to 30000, six times the 5 * 1000 = 5000 passed
                            // by the other upgrade steps.
                            request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeRequestResult>() {
                                @Override
                                public UpgradeRequestResult parse(BleResponse response) {
                                    UpgradeRequestResult result = null;
                                    try {
                                        // Mapped whole, without getParamsContent.
                                        result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });


                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);

                        }catch (Exception e) {
                            // Setup failures, including a converter failure on upgradeFirmware,
                            // end the stream before anything is queued.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes an UpgradeStartPackage with the first argument 0x01 to SPIRIT_UEUPGRADE and maps the
     * whole reply onto UpgradeResult, with a 5 * 1000 retry policy.
     */
    @Override
    public Observable<UpgradeResult> startPackage(final String macAddress, final UpgradeStartPackage upgradeStartPackage) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {

                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);

                            // The two-argument combinParams takes no command number; the
                            // three-argument form used by setters also starts with 0x01 but adds a
                            // command number.
                            byte[] params = RK4102BleParamUtils.combinParams(0x01, RkFieldConverter.entity2bytes(upgradeStartPackage));
                            Response.Listener<UpgradeResult> listener = new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parse(BleResponse response) {
                                    UpgradeResult result = null;
                                    try {
                                        // The reply is mapped whole onto UpgradeResult, the same
                                        // type endPackage and checkUpgradeFileMD5 return.
                                        result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions reach the subscriber unchanged.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes one caller-built frame to SPIRIT_UEUPGRADE_DATA, the only method using that
     * characteristic. The bytes are sent without combinParams, and the parser builds no
     * UpgradeResult.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(final String macAddress, final byte[] data) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE_DATA);

                            // No copy is made here; the request receives the caller's own array.
                            byte[] params = data;
                            Response.Listener<UpgradeResult> listener = new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;
                            BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            // The same 5 * 1000 retry policy as startPackage, endPackage and
                            // checkUpgradeFileMD5.
                            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parse(BleResponse response) {
                                    // Returns null for every reply; no bytes of the response are
                                    // read, so this parser checks nothing about the reply's
                                    // content.
                                    return null;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions go to the subscriber unchanged.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes an UpgradeEndPackage with the first argument 0x03 to SPIRIT_UEUPGRADE and maps the
     * whole reply onto UpgradeResult, with a 5 * 1000 retry policy.
     */
    @Override
    public Observable<UpgradeResult> endPackage(final String macAddress, final UpgradeEndPackage upgradeEndPackage) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);

                            // upgradeEndPackage is serialized at subscription; a converter failure
                            // is caught below.
                            byte[] params = RK4102BleParamUtils.combinParams(0x03, RkFieldConverter.entity2bytes(upgradeEndPackage));
                            Response.Listener<UpgradeResult> listener = new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parse(BleResponse response) {
                                    UpgradeResult result = null;
                                    try {
                                        // Mapped whole onto UpgradeResult.
                                        result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            // Setup exceptions reach the subscriber unchanged.
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }

    /**
     * Writes an UpgradeFirmwareCheck with the first argument 0x05 to SPIRIT_UEUPGRADE and maps the
     * whole reply onto UpgradeResult; the check value is whatever the caller placed in the object,
     * as this method computes nothing.
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(final String macAddress, final UpgradeFirmwareCheck upgradeFirmwareCheck) {
        if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }

        final String keyString = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress).flatMap(new Func1<String, Observable<UpgradeResult>>() {
            @Override
            public Observable<UpgradeResult> call(final String macAddress) {
                return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
                    @Override
                    public void call(final Subscriber<? super UpgradeResult> subscriber) {
                        try {
                            String target = BleUtil.createTarget(
                                    macAddress,
                                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                                    CGGattAttributes.SPIRIT_UEUPGRADE);

                            // upgradeFirmwareCheck is serialized when the Observable is
                            // subscribed.
                            byte[] params = RK4102BleParamUtils.combinParams(0x05, RkFieldConverter.entity2bytes(upgradeFirmwareCheck));
                            Response.Listener<UpgradeResult> listener = new Response.Listener<UpgradeResult>() {
                                @Override
                                public void onResponse(UpgradeResult response) {
                                    subscriber.onNext(response);
                                    subscriber.onCompleted();
                                }
                            };

                            Response.ErrorListener errorListener = subscriber::onError;

                            BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(
                                    BleRequest.METHOD_WRITE,
                                    target, params, listener, errorListener);

                            request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
                            request.setAuthCodeCreator(mAuthCodeCreator);
                            request.setResponseDataParser(new BleRequest.ResponseDataParser<UpgradeResult>() {
                                @Override
                                public UpgradeResult parse(BleResponse response) {
                                    UpgradeResult result = null;
                                    try {
                                        result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                        e.printStackTrace();
                                        subscriber.onError(new ParseError(e));
                                    }
                                    return result;
                                }
                            });

                            synchronized (allRequest) {
                                allRequest.put(keyString, request);
                            }
                            mRequestQueue.add(request);
                        }catch (Exception e) {
                            e.printStackTrace();
                            // Setup exceptions reach the subscriber unchanged.
                            subscriber.onError(e);
                        }
                    }
                });
            }
        }).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                synchronized (allRequest) {
                    BleRequest<?> removeRequest = allRequest.get(keyString);

                    if (removeRequest != null) {
                        if (!removeRequest.hasHadResponseDelivered()) {
                            removeRequest.cancel();
                        }
                        allRequest.remove(keyString);
                    }
                }
            }
        });
    }



    /**
     * Takes effect for requests built by subscriptions that run after it; requests already built
     * keep the creator they were given, and passing null makes later requests carry null.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        mAuthCodeCreator = authCodeCreator;
    }
}
