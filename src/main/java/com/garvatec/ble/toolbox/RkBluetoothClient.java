/*
 * Gives the app one entry point for a BLE vehicle link. The constructor builds one Rk410Ble
 * connection and one RequestQueue over it, starts the queue, and then creates four protocol
 * service objects that all share that queue. Commands from any service therefore go through the
 * same queue and the same connection. Queue control (buffer size, cancelling) is passed to the
 * queue. Connection control (disconnect, state changes, auth results) goes straight to the
 * Rk410Ble.
 */
package com.garvatec.ble.toolbox;

import android.content.Context;

import com.polidea.rxandroidble.RxBleConnection;
import com.garvatec.ble.BleError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.protocol.Rk4102ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.Rk410ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk410Ble;
import com.garvatec.ble.toolbox.protocol.Rk44xxApiService;
import com.garvatec.ble.toolbox.protocol.Rk44xxApiserviceImpl;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiService;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 蓝牙终端类，所有的操作均由此发出
 */
public class RkBluetoothClient {

    /**
     * The single connection behind every service; the services reach it only through
     * mRequestQueue.
     */
    private Rk410Ble ble;
    private Rk410ApiService mRk410ApiService;
    private YadeaApiService yadeaApiService;
    private Rk4103ApiService rk4103ApiService;
    private Rk44xxApiService rk44xxApiService;
    /**
     * Shared by all four services, so its size and cancel settings affect requests from each of
     * them.
     */
    private RequestQueue mRequestQueue;

    private RkBluetoothClient(Context context) {
        ble = new Rk410Ble(context);
        mRequestQueue = new RequestQueue(ble);
        // Started once here, before any service exists, so the queue is already running when a
        // service first enqueues a request.
        mRequestQueue.start();
        mRk410ApiService = new Rk410ApiServiceImpl(mRequestQueue);
        // This service is built around an Rk4102ApiServiceImpl instead of taking the queue
        // directly; its requests still go through the same queue.
        yadeaApiService = new YadeaApiServiceImpl(new Rk4102ApiServiceImpl(mRequestQueue));
        rk4103ApiService = new Rk4103ApiServiceImpl(mRequestQueue);
        rk44xxApiService = new Rk44xxApiserviceImpl(mRequestQueue);
    }

    /**
     * 静态创建方法，所有{@link Context}的方法均可在此传入
     *
     * @param context 一个上下文
     */
    public static RkBluetoothClient create(Context context) {
        // Nothing is cached: each call makes a new connection, a new queue and new services.
        return new RkBluetoothClient(context);
    }

    /**
     * 设置发送指令的缓冲数量
     *
     * @param queueSize 缓冲数量
     */
    public void setQueueSize(int queueSize) throws Exception {
        mRequestQueue.setQueueSize(queueSize);
    }

    /**
     * 取消等待执行的任务
     * 使用此方法可以将等待执行的任务取消
     */
    public void cancelAllTask() {
        // The predicate accepts every request, so all waiting requests are cancelled; the
        // connection itself stays open.
        mRequestQueue.cancelAll(r -> true);
    }

    /**
     * 断开连接。使用此方法将断开蓝牙连接。
     */
    public void disconnect() {
        // Only the connection is closed; requests still waiting in the queue are not cancelled
        // here.
        ble.closeConnection();
    }

    /**
     * 监听连接状态的变化。
     * 当蓝牙连接状态变化，将会通过此回调返回
     *
     * @return 蓝牙连接状态的结果
     */
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() throws BleError {
        return ble.observeConnectionStateChanges();
    }

    /**
     * 监听鉴权结果
     * 蓝牙设备连接成功后发送鉴权码进行鉴权，鉴权结果通过此处返回。
     *
     * @return 鉴权结果
     */
    public PublishSubject<AuthResult> observeAuthResult() {
        // This is the live subject, not a copy; being a PublishSubject, it gives a subscriber only
        // the results published after it subscribes.
        return ble.getAuthResultSubject();
    }

    /**
     * These getters return the instances made in the constructor, so repeated calls give the same
     * object.
     */
    public Rk410ApiService getRk410ApiService() {
        return mRk410ApiService;
    }

    public YadeaApiService getYadeaApiService() {
        return yadeaApiService;
    }

    public Rk4103ApiService getRk4103ApiService() {
        return rk4103ApiService;
    }

    public Rk44xxApiService getRk44xxApiService() {
        return rk44xxApiService;
    }
}
