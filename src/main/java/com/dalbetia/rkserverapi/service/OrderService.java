/*
 * Declares the order calls: SIM charge products, creating and listing SIM charge orders, trade
 * payment orders and categories. Each returns an rx Observable. The listing calls take a
 * DataSource. The create call instead emits the raw Retrofit response, so its caller reads status
 * and body itself.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;

import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.po.SimChargeOrder;
import com.dalbetia.rkserverapi.resp.CategoryResp;
import com.dalbetia.rkserverapi.resp.SimChargeOrderResp;
import com.dalbetia.rkserverapi.resp.SimChargeProductResp;
import com.dalbetia.rkserverapi.resp.TradePaymentOrderResp;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public interface OrderService {

    Observable<SimChargeProductResp> getSimChargeProducts(Context context, DataSource dataSource);

    Observable<Response<ResponseBody>> createSimChargeOrder(Context context, SimChargeOrder simChargeOrder);

    Observable<SimChargeOrderResp> getSimChargeOrders(Context context, DataSource dataSource);

    Observable<TradePaymentOrderResp> getTradePaymentOrders(Context context, String excludeStatus, DataSource dataSource);

    Observable<CategoryResp> getCategories(Context context, DataSource dataSource);
}
