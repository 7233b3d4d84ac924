/*
 * Declares the payment calls: pay goods, deposit, account detail and promotions, placing and
 * verifying orders, topping up, refunding the security money and paying a SIM charge order. The
 * listing calls take a DataSource. placeAnOrder, topUpBalance and payOrder emit a String, while
 * verifyOrder and refundSecurityMoney emit the raw Retrofit response.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;

import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.dalbetia.rkserverapi.resp.DiscountResp;
import com.dalbetia.rkserverapi.resp.PayGoodResp;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public interface PayService {

    Observable<PayGoodResp> getPayGoods(Context context, DataSource dataSource);

    Observable<PayGoodResp> getDeposit(Context context, DataSource dataSource);

    Observable<String> placeAnOrder(Context context, String payChannelId, String payType, String payGoodsId);

    Observable<Response<ResponseBody>> verifyOrder(Context context, String payChannelId, String body);

    Observable<AccountDetail> getAccountDetail(Context context, DataSource dataSource);

    Observable<Response<ResponseBody>> refundSecurityMoney(Context context);

    Observable<DiscountResp> getSalesPromotions(Context context, DataSource dataSource);

    Observable<String> topUpBalance(Context context, String payChannelId, String payType, String payGoodsId, String amount, String salesPromotionId);

    /**
     * Unlike the other pay calls, payChannelId is a Long here and amount a double.
     */
    Observable<String> payOrder(Context context, Long payChannelId, String payType, double amount, String orderId, SimChargeProduct productEntity);
}
