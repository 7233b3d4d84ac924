/*
 * Declares the order server's endpoints as a Retrofit interface whose methods return RxJava
 * Observables; the request goes out when the Observable is subscribed. Paging calls send page and
 * limit as query parameters. createSimChargeOrder converts the order object into the request body
 * and is typed Response<ResponseBody>. With that type, a non-2xx status arrives as a Response the
 * caller must inspect rather than as an error.
 */
package com.dalbetia.rkserverapi.api;

import com.dalbetia.rkserverapi.po.SimChargeOrder;
import com.dalbetia.rkserverapi.resp.CategoryResp;
import com.dalbetia.rkserverapi.resp.SimChargeOrderResp;
import com.dalbetia.rkserverapi.resp.SimChargeProductResp;
import com.dalbetia.rkserverapi.resp.TradePaymentOrderResp;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getCategories is the only call here that sends no Authorization header. Every other method takes
 * the token as its first argument.
 */
public interface OrderApi {
    //流量卡充值套餐
    @GET("/api-order/v3.1/sim-products")
    Observable<SimChargeProductResp> getSimChargeProducts(@Header("Authorization") String token);
    //创建流量卡充值订单
    @POST("/api-order/v3.1/sim-orders")
    Observable<Response<ResponseBody>> createSimChargeOrder(@Header("Authorization") String token, @Body SimChargeOrder order);
    //流量卡充值订单列表
    @GET("/api-order/v3.1/sim-orders")
    Observable<SimChargeOrderResp> getSimChargeOrders(@Header("Authorization") String token, @Query("page") int page, @Query("limit") int limit);
    //交易订单列表
    @GET("/api-order/v3.1/trade-orders")
    Observable<TradePaymentOrderResp> getTradePaymentOrders(@Header("Authorization") String token, @Query("excludeStatus") String excludeStatus, @Query("page") int page, @Query("limit") int limit);
    //商城分类
    @GET("/api-order/v3.1/categories")
    Observable<CategoryResp> getCategories(@Query("page") int page, @Query("limit") int limit);
}
