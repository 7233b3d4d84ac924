/*
 * Turns each Rk44xx command into one BleRequest on a shared RequestQueue and returns an RxJava 1
 * Observable that emits one parsed item and completes. When subscribed, each method builds a
 * target string from the device address and a GATT characteristic, encodes a payload with
 * RK4102BleParamUtils, RkFieldConverter or a helper, attaches a parser for the reply bytes,
 * records the request in allRequest and queues it. Unsubscribing finds the request again by its
 * per-call key and cancels it unless a response was already delivered. The AuthCodeCreator from
 * setAuthCodeCreator is handed to each request as it is built.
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
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.BcuControlParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUPDParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCURequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.Rk44xxFault;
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

/**
 * One instance can serve several devices at once. The device is chosen per call through
 * macAddress, and the only mutable state kept across calls is allRequest and the auth code
 * creator.
 */
public class Rk44xxApiserviceImpl implements Rk44xxApiService {

	/**
	 * The queue every request is added to. Most methods also compare its getEnqueuedNumber with
	 * RequestQueue.QUEUE_SIZE before building anything, so this one queue both carries the traffic
	 * and limits how many new commands are accepted.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Stays null until setAuthCodeCreator is called. Each request is handed the value this field
	 * holds at the moment the request is built inside call, which is subscription time, not the
	 * time the API method was invoked.
	 */
	private AuthCodeCreator mAuthCodeCreator;
	
	/**
	 * Keys are compared by reference, not by their text. Two calls for the same address in the
	 * same millisecond produce keys with equal text but still get separate entries. A lookup
	 * succeeds only because the put in call and the get in the unsubscribe action use the same
	 * captured String object. Every read and write synchronizes on the map itself, because the
	 * subscribe and unsubscribe paths each touch it.
	 */
	private final IdentityHashMap<String, BleRequest<?>> allRequest = new IdentityHashMap<>();
	
	/**
	 * Only the queue is supplied here. The auth code creator comes later through
	 * setAuthCodeCreator, and any request built before that call receives null.
	 */
	public Rk44xxApiserviceImpl(RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
	}

	/**
	 * Writes a keyfunc command built from getParamsContent(0) and emits one RemoteControlResult.
	 * It shows the flow every method in the class repeats. The key is made once per call of lock.
	 * The request is built only when the Observable is subscribed. It is stored in allRequest and
	 * then queued. The reply reaches the subscriber through the listener as onNext followed by
	 * onCompleted, and errors arrive through onError. The enqueued count is not compared with
	 * QUEUE_SIZE here, so this command is never turned away with QueueBeFullError.
	 */
	@Override
	public Observable<RemoteControlResult> lock(String macAddress) {
		// The key is the address text followed by the current millis; for example, address M at
		// time 1000 gives M1000. It is fixed when lock is called, so subscribing the same returned
		// Observable twice reuses this key object, and the second put replaces the first entry.
		final String key = macAddress + System.currentTimeMillis();
		// Wrapping the address in just and flatMap defers all request construction to
		// subscription. Calling lock by itself writes nothing to the device, and each new
		// subscription builds and queues a fresh request.
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					// All seven keyfunc methods (lock, unlock, find, openBox, powerOn, powerOff,
					// forcePowerOff) target the same SPIRIT_KEYFUNC characteristic of
					// SERVICE_SPIRIT_SYNC_DATA on the given address.
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// This integer is the only input that differs among the seven keyfunc methods:
					// 0 here, 17 in unlock, 1 in find, 2 in openBox, 4 in powerOn, 5 in powerOff
					// and 8 in forcePowerOff.
					byte[] params = RK4102BleParamUtils.getParamsContent(0);
					// Keyfunc commands and syncTime are built as ImmediateBleRequest, while every
					// other method uses a plain BleRequest. The success listener emits the parsed
					// result as the single item and then completes the subscriber.
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE,
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					// Reads the field when the subscription runs. A creator set after lock
					// returned, but before anyone subscribed, is therefore still attached to this
					// request.
					request.setAuthCodeCreator(mAuthCodeCreator);
					// The parser converts the whole reply, with no payload stripping, into a
					// RemoteControlResult. If conversion throws, it prints the trace, sends a
					// ParseError straight to the subscriber and returns null. What the request
					// does with that null result is up to BleRequest.
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					// The entry is stored before the request is queued. Any unsubscribe that runs
					// from this point on finds the request and can cancel it, even if the queue
					// has already picked it up.
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					// Queueing is the last step. From here the queue decides when the write goes
					// out and when the listener or error callback fires.
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			// This runs whenever the downstream unsubscribes. With subscribe() in RxJava 1, that
			// also happens after onCompleted or onError. This block is therefore both the
			// cancellation path and the normal cleanup that stops allRequest from growing.
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				// The lookup returns null when the subscriber unsubscribed before call ever ran,
				// so no request was built, or when an earlier unsubscribe already removed the
				// entry. In both cases there is nothing to cancel.
				if (request != null) {
					// A request whose response was already delivered is left alone, and only one
					// still waiting is cancelled. The entry is removed in both cases, so finished
					// requests do not stay referenced from the map.
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Same keyfunc flow as lock, with 17 passed to getParamsContent. The reply is decoded whole
	 * into a RemoteControlResult, and the enqueued count is not checked first.
	 */
	@Override
	public Observable<RemoteControlResult> unlock(String macAddress) {
		// Even if this key's text equals one made by lock for the same address in the same
		// millisecond, the identity-based map keeps the two entries apart.
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {

				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// The keyfunc payload for unlock is built from 17. It goes to the same
					// characteristic as lock, so only this value distinguishes the two commands on
					// the wire.
					byte[] params = RK4102BleParamUtils.getParamsContent(17);
					
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					// The request is stored under this call's key just before queueing, so the
					// unsubscribe action below can reach it.
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					// The entry is cancelled only when no response has arrived yet. After a
					// delivered response, unsubscribing merely drops the map entry.
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Keyfunc write using getParamsContent(1). It emits one RemoteControlResult parsed from the
	 * full reply, like the other keyfunc methods.
	 */
	@Override
	public Observable<RemoteControlResult> find(String macAddress) {
		final String key = macAddress+ System.currentTimeMillis();
		// Nothing is sent until subscription. Each subscription builds and queues its own request
		// under the same key text fixed above.
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {

				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// The integer 1 distinguishes this keyfunc command from lock's 0 and unlock's
					// 17.
					byte[] params = RK4102BleParamUtils.getParamsContent(1);
					
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						// A conversion failure reaches the subscriber as onError with a ParseError
						// wrapping the cause. The parser then returns null.
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Keyfunc write using getParamsContent(2). Apart from that value and its key, it is identical
	 * to lock.
	 */
	@Override
	public Observable<RemoteControlResult> openBox(String macAddress) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {

				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// The value 2 is the only part of the payload that differs from the other
					// keyfunc commands.
					byte[] params = RK4102BleParamUtils.getParamsContent(2);
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					// The request is registered before it is added to the queue, so cancellation
					// on unsubscribe can find it.
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Keyfunc write using getParamsContent(4). It emits one RemoteControlResult and is never
	 * turned away by the queue-size check.
	 */
	@Override
	public Observable<RemoteControlResult> powerOn(String macAddress) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {

				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// Value 4 selects this keyfunc command. The target and parsing match lock
					// exactly.
					byte[] params = RK4102BleParamUtils.getParamsContent(4);
					
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				// A null entry means the request was never built or was already cleaned up, so the
				// block does nothing.
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Keyfunc write using getParamsContent(5). It differs from powerOn only in this value.
	 */
	@Override
	public Observable<RemoteControlResult> powerOff(String macAddress) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {

				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// Value 5 builds this command's payload for the SPIRIT_KEYFUNC characteristic.
					byte[] params = RK4102BleParamUtils.getParamsContent(5);
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							// The full reply bytes are decoded. Only the WRT_PARAM getters strip
							// the reply with getParamsContent before decoding.
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Keyfunc write using getParamsContent(8). It is otherwise the same as powerOff and the other
	 * keyfunc methods.
	 */
	@Override
	public Observable<RemoteControlResult> forcePowerOff(String macAddress) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
				@Override
				public void call(Subscriber<? super RemoteControlResult> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_KEYFUNC);
					// Value 8 is the largest keyfunc value used in this class.
					byte[] params = RK4102BleParamUtils.getParamsContent(8);
					BleRequest<RemoteControlResult> request = new ImmediateBleRequest<RemoteControlResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
								t.onNext(response);
								t.onCompleted();
							}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteControlResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads the SPIRIT_SYNCDATA characteristic without sending a payload. It emits a VehicleStatus
	 * decoded from the raw reply, and the reply itself is kept as the status's origin bytes.
	 */
	@Override
	public Observable<VehicleStatus> getVehicleStatus(String macAddress) {
		// The check runs when getVehicleStatus is called, not when the result is subscribed. It is
		// strictly greater-than: a count equal to QUEUE_SIZE still passes, and only QUEUE_SIZE + 1
		// or more returns an error Observable at once. On that path nothing is built, stored or
		// queued, and no unsubscribe cleanup is attached.
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		// The key is created only after the queue check passes, so a rejected call leaves no trace
		// in allRequest.
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
				@Override
				public void call(Subscriber<? super VehicleStatus> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_SYNCDATA);
					// This is a METHOD_READ with null params. The parser below therefore decodes
					// response.data whole, unlike the WRT_PARAM getters that pass the reply
					// through getParamsContent first.
					BleRequest<VehicleStatus> request = new BleRequest<VehicleStatus>(BleRequest.METHOD_READ, target, 
							null, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						VehicleStatus vehicleStatus = null;
						try {
							vehicleStatus = RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
							// Runs only if bytes2entity succeeded. It keeps the unmodified reply
							// next to the decoded fields, and when conversion throws, this line is
							// skipped and the parser returns null.
							vehicleStatus.setOriginBytes(response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return vehicleStatus;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads the SPIRIT_FAULTDATA characteristic without a payload and emits an Rk44xxFault. It
	 * follows the same read pattern as getVehicleStatus, including the queue-size check done at
	 * call time.
	 */
	@Override
	public Observable<Rk44xxFault> getFault(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress+System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<Rk44xxFault>() {
				@Override
				public void call(Subscriber<? super Rk44xxFault> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_FAULTDATA);
					// A read request on the fault characteristic. No parameter bytes are sent.
					BleRequest<Rk44xxFault> request = new BleRequest<Rk44xxFault>(BleRequest.METHOD_READ, 
							target, null, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						Rk44xxFault fault = null;
						try {
							fault = RkFieldConverter.bytes2entity(new Rk44xxFault(), response.data);
							// The raw reply is stored as the fault bytes after decoding. Like the
							// origin bytes in getVehicleStatus, it is set only when conversion
							// succeeded.
							fault.setFaultBytes(response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return fault;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes a query to SPIRIT_WRT_PARAM made of first argument 0, code 241 and one byte choosing
	 * the firmware. The reply payload is decoded into a FirmwareVersion. Unlike most getters here,
	 * the enqueued count is not compared with QUEUE_SIZE first.
	 */
	@Override
	public Observable<FirmwareVersion> getFirmwareVersion(String macAddress, int whichFirmware) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<FirmwareVersion>() {
				@Override
				public void call(Subscriber<? super FirmwareVersion> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// The int is narrowed to one byte, and only its low 8 bits are sent. For
					// example, 1 sends 0x01, 257 also sends 0x01, and 200 becomes the signed byte
					// -56, which is the bit pattern 0xC8.
					byte[] params = RK4102BleParamUtils.combinParams(0, 241, 
							new byte[] {(byte) whichFirmware});
					BleRequest<FirmwareVersion> request = new BleRequest<FirmwareVersion>(BleRequest.METHOD_WRITE,
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					// Sets a DefaultRetryPolicy with 500 as its first argument, the same values
					// getBCUPDParameter uses. The upgrade steps use 5000 or 30000 there, and
					// methods that never call setRetryPolicy keep whatever the request starts
					// with.
					request.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1.0f));
					request.setResponseDataParser(response -> {
						FirmwareVersion firmwareVersion = null;
						try {
							// The reply payload is extracted once for decoding and again on the
							// next line for the stored origin bytes. Both copies come from the
							// same response.data.
							firmwareVersion = RkFieldConverter.bytes2entity(new FirmwareVersion(), RK4102BleParamUtils.getParamsContent(response.data));
							firmwareVersion.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return firmwareVersion;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Same query shape as getFirmwareVersion, with code 242 and one selector byte. Unlike that
	 * method, it is guarded by the queue-size check and does not set a retry policy.
	 */
	@Override
	public Observable<UeUDID> getUeUDID(String macAddress, int whichUDID) {
		// This is evaluated at call time. A full queue turns the call into an immediate
		// QueueBeFullError without building a request.
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<UeUDID>() {
				@Override
				public void call(Subscriber<? super UeUDID> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// (byte) whichUDID keeps only the low 8 bits, so values outside 0..255 wrap;
					// for example, 258 sends 0x02 and -1 sends 0xFF.
					byte[] params = RK4102BleParamUtils.combinParams(0, 242, 
							new byte[] {(byte) whichUDID});
					BleRequest<UeUDID> request = new BleRequest<UeUDID>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						UeUDID ue = null;
						try {
							// The reply payload, not the full reply, is decoded. The same payload
							// is also stored on the result as its origin bytes.
							ue = RkFieldConverter.bytes2entity(new UeUDID(), RK4102BleParamUtils.getParamsContent(response.data));
							ue.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return ue;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Encodes the RemoteController with entity2bytes and writes it with first argument 1 and code
	 * 12. That is the same code getRemoteControllers reads with first argument 0. The reply is
	 * decoded whole into a ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> syncRemoteController(String macAddress, RemoteController remoteController) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					// The build is wrapped in try because entity2bytes can throw checked
					// conversion exceptions. Any exception here is printed and sent to onError,
					// and in that case nothing is stored in allRequest or queued.
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Setter payloads are the encoded entity placed after first argument 1 and
						// the code. Every getter in this class passes 0 with the same code
						// instead.
						byte[] params = RK4102BleParamUtils.combinParams(1, 12, 
								RkFieldConverter.entity2bytes(remoteController));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								// Setter replies are decoded in full into a ConfigResult. They are
								// not passed through getParamsContent as getter replies are.
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads one remote controller entry. It sends first argument 0, code 12 and
	 * remoteControllerNumber narrowed to a byte, then decodes the reply payload into a
	 * RemoteController.
	 */
	@Override
	public Observable<RemoteController> getRemoteControllers(String macAddress, int remoteControllerNumber) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		// Unlike the other keys, this one adds the method name and the controller number. Address
		// M, time 1000 and number 2 give getRemoteControllersM10002. The map still matches by
		// reference, so this text is never compared.
		final String key = "getRemoteControllers"+macAddress + System.currentTimeMillis()+ remoteControllerNumber;
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemoteController>() {
				@Override
				public void call(Subscriber<? super RemoteController> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// Narrowing to byte means controller numbers wrap above 255, so 256 is sent as
					// 0x00.
					byte[] params = RK4102BleParamUtils.combinParams(0, 12, 
							new byte[] {(byte) remoteControllerNumber});
					BleRequest<RemoteController> request = new BleRequest<RemoteController>(BleRequest.METHOD_WRITE,
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemoteController remoteController = null;
						try {
							remoteController = RkFieldConverter.bytes2entity(new RemoteController(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return remoteController;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the range-display setting with first argument 1 and code 15. The boolean becomes an
	 * int through changeBoolean2Int, and that int becomes the payload through the same
	 * getParamsContent(int) the keyfunc methods use.
	 */
	@Override
	public Observable<ConfigResult> setRemainderRange(String macAddress, boolean showEstimateRange) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					// Wrapped in try like the other setters, so an exception from building the
					// payload is reported through onError instead of escaping call.
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// The boolean is turned into an int before payload building, because the
						// payload helper used on the next line takes an int.
						int showEstimateRangeInt = RK4102BleParamUtils.changeBoolean2Int(showEstimateRange);
						byte[] params = RK4102BleParamUtils.combinParams(1, 15, 
								RK4102BleParamUtils.getParamsContent(showEstimateRangeInt));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 15 with first argument 0 and a null payload. It decodes the reply payload into a
	 * RemainderRangeStatus, which pairs it with setRemainderRange.
	 */
	@Override
	public Observable<RemainderRangeStatus> getRemainderRangeStatus(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
				@Override
				public void call(Subscriber<? super RemainderRangeStatus> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// A null third argument means the query carries no data beyond the first
					// argument and the code. The same form is used by every plain getter below.
					byte[] params = RK4102BleParamUtils.combinParams(0, 15, 
							null);
					BleRequest<RemainderRangeStatus> request = new BleRequest<RemainderRangeStatus>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						RemainderRangeStatus remainderRangeStatus = null;
						try {
							// Only the payload of the reply is decoded, as in the other WRT_PARAM
							// getters.
							remainderRangeStatus = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), 
									RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return remainderRangeStatus;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded BatteryParameter with first argument 1 and code 3. It emits the
	 * ConfigResult decoded from the full reply.
	 */
	@Override
	public Observable<ConfigResult> setBatteryParameter(String macAddress, BatteryParameter batteryParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 3 is shared with getBatteryParameter, which sends 0 as the first
						// argument instead of 1.
						byte[] params = RK4102BleParamUtils.combinParams(1, 3, 
								RkFieldConverter.entity2bytes(batteryParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						// If entity2bytes threw earlier, execution never reaches this point, so a
						// failed encoding leaves the queue and allRequest untouched.
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 3 with no payload and decodes the reply payload into a BatteryParameter.
	 */
	@Override
	public Observable<BatteryParameter> getBatteryParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
				@Override
				public void call(Subscriber<? super BatteryParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// First argument 0 and a null payload form the read query for code 3.
					byte[] params = RK4102BleParamUtils.combinParams(0, 3, 
							null);
					BleRequest<BatteryParameter> request = new BleRequest<BatteryParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						BatteryParameter batteryParameter = null;
						try {
							// If decoding fails, the subscriber gets a ParseError and the parser
							// returns null.
							batteryParameter = RkFieldConverter.bytes2entity(new BatteryParameter(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return batteryParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded ElectricMachineParameter with first argument 1 and code 2. The reply
	 * becomes a ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setElectricMachineParameter(String macAddress, 
			ElectricMachineParameter electricMachineParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 2 pairs this setter with getElectricMachineParameter.
						byte[] params = RK4102BleParamUtils.combinParams(1, 2, 
								RkFieldConverter.entity2bytes(electricMachineParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 2 with no payload and decodes the reply payload into an ElectricMachineParameter.
	 */
	@Override
	public Observable<ElectricMachineParameter> getElectricMachineParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
				@Override
				public void call(Subscriber<? super ElectricMachineParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// The query is first argument 0, code 2 and no data bytes.
					byte[] params = RK4102BleParamUtils.combinParams(0, 2, 
							null);
					BleRequest<ElectricMachineParameter> request = new BleRequest<ElectricMachineParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						ElectricMachineParameter electricMachineParameter = null;
						try {
							// The stripped payload is decoded into a fresh
							// ElectricMachineParameter instance.
							electricMachineParameter = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return electricMachineParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded RK4102ECUParameter with first argument 1 and code 22. It emits the
	 * decoded ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setECUParameter(String macAddress, RK4102ECUParameter ecuParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 22 is shared with getECUParameter, which sends 0 as the first
						// argument.
						byte[] params = RK4102BleParamUtils.combinParams(1, 22, 
								RkFieldConverter.entity2bytes(ecuParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 22 with no payload and decodes the reply payload into an RK4102ECUParameter.
	 * Unlike most plain getters, the build is wrapped in try.
	 */
	@Override
	public Observable<RK4102ECUParameter> getECUParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RK4102ECUParameter>() {

				@Override
				public void call(Subscriber<? super RK4102ECUParameter> t) {
					// Nothing in this block throws a checked exception, so the catch only turns
					// runtime exceptions from building the request into onError.
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						byte[] params = RK4102BleParamUtils.combinParams(0, 22, 
								null);
						BleRequest<RK4102ECUParameter> request = new BleRequest<RK4102ECUParameter>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							RK4102ECUParameter ecuParameter = null;
							try {
								ecuParameter = RkFieldConverter.bytes2entity(new RK4102ECUParameter(), RK4102BleParamUtils.getParamsContent(response.data));
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return ecuParameter;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * A getter that sends data. The RK44xxBCURequest is encoded with entity2bytes and written with
	 * first argument 0 and code 27, and the reply payload is decoded into an RK44xxBCUParameter.
	 */
	@Override
	public Observable<RK44xxBCUParameter> getBCUParameter(String macAddress,
			RK44xxBCURequest mRK44xxBCURequest) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<RK44xxBCUParameter>() {

				@Override
				public void call(Subscriber<? super RK44xxBCUParameter> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// The first argument is 0 as in the other getters, but the third carries
						// the encoded request instead of null.
						byte[] params = RK4102BleParamUtils.combinParams(0, 27, 
								RkFieldConverter.entity2bytes(mRK44xxBCURequest));
						BleRequest<RK44xxBCUParameter> request = new BleRequest<RK44xxBCUParameter>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							RK44xxBCUParameter bCUParameter = null;
							try {
								// The reply payload, not the whole reply, is decoded. Conversion
								// failures surface as ParseError.
								bCUParameter = RkFieldConverter.bytes2entity(new RK44xxBCUParameter(), RK4102BleParamUtils.getParamsContent(response.data));
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return bCUParameter;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 28 with no payload and uses the 500 retry setting also set in getFirmwareVersion.
	 * It emits an RK44xxBCUPDParameter that also holds the reply payload as its origin bytes.
	 */
	@Override
	public Observable<RK44xxBCUPDParameter> getBCUPDParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create((new Observable.OnSubscribe<RK44xxBCUPDParameter>() {
				@Override
				public void call(Subscriber<? super RK44xxBCUPDParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					byte[] params = RK4102BleParamUtils.combinParams(0, 28, 
							null);
					BleRequest<RK44xxBCUPDParameter> request = new BleRequest<RK44xxBCUPDParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					// Uses the same first argument of 500 that getFirmwareVersion passes to
					// DefaultRetryPolicy.
					request.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1.0f));
					request.setResponseDataParser(response -> {
						RK44xxBCUPDParameter param= null;
						try {
							param = RkFieldConverter.bytes2entity(new RK44xxBCUPDParameter(), RK4102BleParamUtils.getParamsContent(response.data));
							// The payload is stored only after decoding succeeds. If decoding
							// throws, this line is skipped.
							param.setOriginBytes(RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return param;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			}));
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded CustParameter with first argument 1 and code 23. It emits a ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setCustParameter(String macAddress, CustParameter custParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 23 is read back by getCustParameter with first argument 0.
						byte[] params = RK4102BleParamUtils.combinParams(1, 23, 
								RkFieldConverter.entity2bytes(custParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 23 with no payload and decodes the reply payload into a CustParameter.
	 */
	@Override
	public Observable<CustParameter> getCustParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<CustParameter>() {

				@Override
				public void call(Subscriber<? super CustParameter> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// A null payload together with first argument 0 forms the read query.
						byte[] params = RK4102BleParamUtils.combinParams(0, 23, 
								null);
						BleRequest<CustParameter> request = new BleRequest<CustParameter>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							CustParameter custParameter = null;
							try {
								custParameter = RkFieldConverter.bytes2entity(new CustParameter(), RK4102BleParamUtils.getParamsContent(response.data));
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return custParameter;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Writes the call and message settings with first argument 1 and code 24. The payload is built
	 * by BitConvert.convertCallAndMsgParameter instead of RkFieldConverter, and there is no
	 * matching getter in this class.
	 */
	@Override
	public Observable<ConfigResult> setCallAndMsgParameter(String macAddress, CallAndMsgParameter callAndMsgParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// This is the only setter whose payload comes from BitConvert. Any
						// exception it throws is caught below and reported through onError.
						byte[] params = RK4102BleParamUtils.combinParams(1, 24, 
								BitConvert.convertCallAndMsgParameter(callAndMsgParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Writes code 25 with first argument 1 and a fixed one-byte payload. It emits the decoded
	 * ConfigResult and takes no input besides the address.
	 */
	@Override
	public Observable<ConfigResult> clearToalMiles(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// The payload is always this single byte 0x01, whatever the caller does.
						final byte[] flag = new byte[] {0x01};
						byte[] params = RK4102BleParamUtils.combinParams(1, 25, 
								flag);
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE,
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded BcuControlParameter with first argument 1 and code 26. It emits a
	 * ConfigResult, and no getter in this class reads code 26.
	 */
	@Override
	public Observable<ConfigResult> bcuControl(String macAddress, BcuControlParameter bcuControlParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// entity2bytes may throw checked conversion exceptions. They are caught at
						// the end of call and passed to onError.
						byte[] params = RK4102BleParamUtils.combinParams(1, 26, 
								RkFieldConverter.entity2bytes(bcuControlParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE,
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Writes the encoded MotorControllerParameter with first argument 1 and code 18. The full
	 * reply becomes a ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setMotorControllerParameter(String macAddress,
			MotorControllerParameter motorControllerParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 18 pairs this setter with getMotorControllerParameter.
						byte[] params = RK4102BleParamUtils.combinParams(1, 18, 
								RkFieldConverter.entity2bytes(motorControllerParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE,
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 18 with no payload and decodes the reply payload into a MotorControllerParameter.
	 */
	@Override
	public Observable<MotorControllerParameter> getMotorControllerParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
				@Override
				public void call(Subscriber<? super MotorControllerParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// The read query for code 18 carries no data bytes.
					byte[] params = RK4102BleParamUtils.combinParams(0, 18, 
							null);
					BleRequest<MotorControllerParameter> request = new BleRequest<MotorControllerParameter>(BleRequest.METHOD_WRITE,
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						MotorControllerParameter motorControllerParameter = null;
						try {
							motorControllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), 
									RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return motorControllerParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded SpeedParameter with first argument 1 and code 19. It emits a
	 * ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setSpeedParameter(String macAddress, SpeedParameter speedParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 19 is shared with getSpeedParameter.
						byte[] params = RK4102BleParamUtils.combinParams(1, 19, 
								RkFieldConverter.entity2bytes(speedParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 19 with no payload and decodes the reply payload into a SpeedParameter.
	 */
	@Override
	public Observable<SpeedParameter> getSpeedParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
				
				@Override
				public void call(Subscriber<? super SpeedParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// First argument 0 with a null payload makes this a read of code 19.
					byte[] params = RK4102BleParamUtils.combinParams(0, 19, 
							null);
					BleRequest<SpeedParameter> request = new BleRequest<SpeedParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						SpeedParameter speedParameter = null;
						try {
							speedParameter = RkFieldConverter.bytes2entity(new SpeedParameter(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return speedParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded GearParameter with first argument 1 and code 14. It emits a ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setGearParameter(String macAddress, GearParameter gearParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
				
				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 14 is read back by getGearParameter with first argument 0.
						byte[] params = RK4102BleParamUtils.combinParams(1, 14, 
								RkFieldConverter.entity2bytes(gearParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 14 with no payload and decodes the reply payload into a GearParameter.
	 */
	@Override
	public Observable<GearParameter> getGearParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<GearParameter>() {
				
				@Override
				public void call(Subscriber<? super GearParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// The query for code 14 carries no data bytes.
					byte[] params = RK4102BleParamUtils.combinParams(0, 14, 
							null);
					BleRequest<GearParameter> request = new BleRequest<GearParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						GearParameter gearParameter = null;
						try {
							gearParameter = RkFieldConverter.bytes2entity(new GearParameter(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return gearParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
				
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded TurboParameter with first argument 1 and code 20. It emits the decoded
	 * ConfigResult.
	 */
	@Override
	public Observable<ConfigResult> setTurboParameter(String macAddress, TurboParameter turboParameter) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address->{
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 20 pairs this setter with getTurboParameter.
						byte[] params = RK4102BleParamUtils.combinParams(1, 20, 
								RkFieldConverter.entity2bytes(turboParameter));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Reads code 20 with no payload and decodes the reply payload into a TurboParameter.
	 */
	@Override
	public Observable<TurboParameter> getTurboParameter(String macAddress) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
				
				@Override
				public void call(Subscriber<? super TurboParameter> t) {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_WRT_PARAM);
					// First argument 0 and a null payload form the read query for code 20.
					byte[] params = RK4102BleParamUtils.combinParams(0, 20, 
							null);
					BleRequest<TurboParameter> request = new BleRequest<TurboParameter>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						TurboParameter turboParameter = null;
						try {
							turboParameter = RkFieldConverter.bytes2entity(new TurboParameter(), RK4102BleParamUtils.getParamsContent(response.data));
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return turboParameter;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Writes code 21 with first argument 1 and a payload that ParamUtils.getGpsStatusParamsBytes
	 * builds from the imei and the open flag. It emits a ConfigResult, and like the keyfunc
	 * methods it skips the queue-size check.
	 */
	@Override
	public Observable<ConfigResult> setGatewayStatus(String macAddress, String imei, boolean open) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// The imei and open flag are encoded by ParamUtils, not RkFieldConverter.
						// An exception thrown there is reported through onError by the surrounding
						// catch.
						byte[] params = RK4102BleParamUtils.combinParams(1, 21,
								ParamUtils.getGpsStatusParamsBytes(imei, open));
						BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Reads code 21 with no payload and emits a GpsParameter. Unlike the other getters, it strips
	 * the reply by slicing bytes itself instead of calling getParamsContent. It has no queue-size
	 * check.
	 */
	@Override
	public Observable<GpsParameter> getGatewayStatus(String macAddress) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<GpsParameter>() {

				@Override
				public void call(Subscriber<? super GpsParameter> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						byte[] params = RK4102BleParamUtils.combinParams(0, 21, 
								null);
						BleRequest<GpsParameter> request = new BleRequest<GpsParameter>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							GpsParameter gpsParameter = null;
							// A reply of exactly 3 bytes gives the converter an empty array. A
							// shorter reply makes copyOfRange throw an unchecked exception that
							// this catch does not list, and a null data array throws
							// NullPointerException.
							try {
								// the parameter content starts after a 3-byte header
								gpsParameter = RkFieldConverter.bytes2entity(new GpsParameter(), Arrays.copyOfRange(response.data, 
										3, response.data.length));
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return gpsParameter;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Writes the encoded SyncTime with first argument 1 and code 9 as an ImmediateBleRequest. That
	 * is the only non-keyfunc method built this way. It emits a ConfigResult and has no queue-size
	 * check.
	 */
	@Override
	public Observable<ConfigResult> syncTime(String macAddress, SyncTime syncTime) {
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<ConfigResult>() {

				@Override
				public void call(Subscriber<? super ConfigResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_WRT_PARAM);
						// Code 9 has no getter in this class. The encoded SyncTime is the whole
						// payload after the first argument and the code.
						byte[] params = RK4102BleParamUtils.combinParams(1, 9, 
								RkFieldConverter.entity2bytes(syncTime));
						BleRequest<ConfigResult> request = new ImmediateBleRequest<ConfigResult>(BleRequest.METHOD_WRITE, 
								target, params, response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							ConfigResult configResult = null;
							try {
								configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return configResult;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						t.onError(e);
					} catch (RkFieldException e) {
						e.printStackTrace();
						t.onError(e);
					} catch (FieldConvertException e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Opens an upgrade by writing to SPIRIT_UEUPGRADE through the two-argument combinParams with 8
	 * and the encoded UpgradeFirmware. It emits an UpgradeRequestResult decoded from the full
	 * reply. The upgrade methods keep no state between calls, so nothing in this class enforces an
	 * order among them.
	 */
	@Override
	public Observable<UpgradeRequestResult> requestUpgrade(String macAddress, 
			UpgradeFirmware upgradeFirmware) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
				@Override
				public void call(Subscriber<? super UpgradeRequestResult> t) {
					try {
						String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
								CGGattAttributes.SPIRIT_UEUPGRADE);
						// The upgrade methods use the two-argument combinParams, so they carry one
						// leading value instead of the first-argument and code pair used on
						// SPIRIT_WRT_PARAM.
						byte[] params = RK4102BleParamUtils.combinParams(8, RkFieldConverter.entity2bytes(upgradeFirmware));
						BleRequest<UpgradeRequestResult> request = new BleRequest<UpgradeRequestResult>(BleRequest.METHOD_WRITE, target, 
								params , response -> {
							t.onNext(response);
							t.onCompleted();
						}, t::onError);
						// A first argument of 30000 is the largest retry value in this class. The
						// other upgrade steps use 5000, and the two queries that set a policy use
						// 500.
						request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
						request.setAuthCodeCreator(mAuthCodeCreator);
						request.setResponseDataParser(response -> {
							UpgradeRequestResult result = null;
							try {
								result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
							} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
								e.printStackTrace();
								t.onError(new ParseError(e));
							}
							return result;
						});
						synchronized (allRequest) {
							allRequest.put(key, request);
						}
						mRequestQueue.add(request);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					}
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
		
	
	/**
	 * Sends the start-of-package step on SPIRIT_UEUPGRADE, built from combinParams with 1 and the
	 * encoded UpgradeStartPackage. It emits the UpgradeResult decoded from the full reply.
	 */
	@Override
	public Observable<UpgradeResult> startPackage(String macAddress, UpgradeStartPackage startPackage) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			// Here the subscription is written as a lambda instead of an anonymous OnSubscribe.
			// The explicit type argument fixes the emitted type as UpgradeResult.
			return Observable.<UpgradeResult>create(t -> {
				try {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_UEUPGRADE);
					byte[] params = RK4102BleParamUtils.combinParams(1, RkFieldConverter.entity2bytes(startPackage));
					BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					// The same 5000 retry setting is used by transmitFrameData, endPackage and
					// checkUpgradeFileMD5.
					request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						UpgradeResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				} catch (Exception e) {
					e.printStackTrace();
					t.onError(e);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Sends one upgrade frame to SPIRIT_UEUPGRADE_DATA, a characteristic no other method writes.
	 * It emits whatever the request delivers for a parser that always returns null.
	 */
	@Override
	public Observable<UpgradeResult> transmitFrameData(String macAddress, byte[] frameData) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.<UpgradeResult>create(t -> {
				try {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
					// The frame bytes are sent exactly as the caller gives them, with no
					// combinParams header. The caller must therefore supply a complete frame.
					byte[] params = frameData;
					BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					// The retry setting matches the other upgrade steps, so one frame gets the
					// same 5000 value as the start and end packages.
					request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
					request.setAuthCodeCreator(mAuthCodeCreator);
					// frame data responses carry no parsed result
					request.setResponseDataParser(response -> null);
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				} catch (Exception e) {
					e.printStackTrace();
					t.onError(e);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Sends the end-of-package step on SPIRIT_UEUPGRADE, built from combinParams with 3 and the
	 * encoded UpgradeEndPackage. It emits an UpgradeResult.
	 */
	@Override
	public Observable<UpgradeResult> endPackage(String macAddress, UpgradeEndPackage endPackage) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.<UpgradeResult>create(t -> {
				try {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_UEUPGRADE);
					// The value 3 sets this step apart from startPackage's 1 and
					// checkUpgradeFileMD5's 5 on the same characteristic.
					byte[] params = RK4102BleParamUtils.combinParams(3, RkFieldConverter.entity2bytes(endPackage));
					BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						UpgradeResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				} catch (Exception e) {
					e.printStackTrace();
					t.onError(e);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}
	
	/**
	 * Sends the file check on SPIRIT_UEUPGRADE, built from combinParams with 5 and the encoded
	 * UpgradeFirmwareCheck. It emits the UpgradeResult decoded from the full reply.
	 */
	@Override
	public Observable<UpgradeResult> checkUpgradeFileMD5(String macAddress, UpgradeFirmwareCheck upgradeFirmwareCheck) {
		if (mRequestQueue.getEnqueuedNumber() > RequestQueue.QUEUE_SIZE) {
			return Observable.error(new QueueBeFullError("队列任务数已达上限"));
		}
		final String key = macAddress + System.currentTimeMillis();
		return Observable.just(macAddress).flatMap(address -> {
			return Observable.<UpgradeResult>create(t -> {
				try {
					String target = BleUtil.createTarget(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
							CGGattAttributes.SPIRIT_UEUPGRADE);
					// An encoding failure in entity2bytes is caught below, and the request is then
					// neither stored nor queued.
					byte[] params = RK4102BleParamUtils.combinParams(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck));
					BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(BleRequest.METHOD_WRITE, 
							target, params, response -> {
						t.onNext(response);
						t.onCompleted();
					}, t::onError);
					request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
					request.setAuthCodeCreator(mAuthCodeCreator);
					request.setResponseDataParser(response -> {
						UpgradeResult result = null;
						try {
							result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
						} catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
							e.printStackTrace();
							t.onError(new ParseError(e));
						}
						return result;
					});
					synchronized (allRequest) {
						allRequest.put(key, request);
					}
					mRequestQueue.add(request);
				} catch (Exception e) {
					e.printStackTrace();
					t.onError(e);
				}
			});
		}).doOnUnsubscribe(()->{
			synchronized (allRequest) {
				BleRequest<?> request = allRequest.get(key);
				if (request != null) {
					if (request.hasHadResponseDelivered()) {
						
					}else {
						request.cancel();
					}
					allRequest.remove(key);
				}
			}
		});
	}

	/**
	 * Replaces the creator for requests built from now on, including those for Observables already
	 * returned but not yet subscribed. Requests built earlier were handed the previous value.
	 */
	@Override
	public void setAuthCodeCreator(AuthCodeCreator defaultAuthCodeCreator) {
		mAuthCodeCreator = defaultAuthCodeCreator;
	}
}
