/*
 * Retrofit interface of the pay server, covering goods and deposit goods, placing and verifying
 * orders, account detail, deposit refund, promotions, balance top-up and order payment. Every
 * method sends the token as the Authorization header. Form-encoded methods send their @Field or
 * @FieldMap values as form fields. verifyOrder puts the channel id in the path and sends its
 * RequestBody exactly as the caller built it. Calls typed Response<ResponseBody> return the raw
 * HTTP answer, so the caller checks the status code itself.
 */
package com.dalbetia.rkserverapi.api;

import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.dalbetia.rkserverapi.resp.DiscountResp;
import com.dalbetia.rkserverapi.resp.PayGoodResp;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * payOrder mixes both styles: payChannelId, payType, amount and orderId go in the query string,
 * while the product is converted into the body. Retrofit writes the double by its string form, so
 * 9.9 becomes amount=9.9, and it leaves out a query parameter whose value is null, such as a null
 * payChannelId. For topUpBalance, each map entry becomes one form field, and Retrofit rejects null
 * keys or values there.
 */
public interface PayApi {
    //充值商品
    @GET("/api-pay/v3.1/goods")
    Observable<PayGoodResp> getPayGoods(@Header("Authorization") String token, @Query("sort") String sort);
    //押金商品
    @GET("/api-pay/v3.1/goods/deposit")
    Observable<PayGoodResp> getDeposit(@Header("Authorization") String token, @Query("sort") String sort);
    //下单
    @FormUrlEncoded
    @POST("/api-pay/v3.1/orders")
    Observable<Response<ResponseBody>> placeAnOrder(@Header("Authorization") String token, @Field("payChannelId") String payChannelId, @Field("payType") String payType, @Field("payGoodsId") String payGoodsId);
    //校验支付结果
    @POST("/api-pay/v3.1/channels/{payChannelId}/verify")
    Observable<Response<ResponseBody>> verifyOrder(@Header("Authorization") String token, @Path("payChannelId") String payChannelId, @Body RequestBody body);
    //账户详情
    @GET("/api-pay/v3.1/accounts/me")
    Observable<AccountDetail> getAccountDetail(@Header("Authorization") String token);
    //退押金
    @POST("/api-pay/v3.1/accounts/refund-deposit")
    Observable<Response<ResponseBody>> refundSecurityMoney(@Header("Authorization") String token);
    //优惠活动
    @GET("/api-pay/v3.1/sales-promotions")
    Observable<DiscountResp> getSalesPromotions(@Header("Authorization") String token);
    //余额充值
    @FormUrlEncoded
    @POST("/api-pay/v3.1/recharge")
    Observable<Response<ResponseBody>> topUpBalance(@Header("Authorization") String token, @FieldMap Map<String, String> params);
    //订单支付
    @POST("/api-pay/v3.1/orders/pay")
    Observable<Response<ResponseBody>> payOrder(@Header("Authorization") String token, @Query("payChannelId") Long payChannelId, @Query("payType") String payType,
                                                @Query("amount") double amount, @Query("orderId") String orderId, @Body SimChargeProduct productEntity);
}
