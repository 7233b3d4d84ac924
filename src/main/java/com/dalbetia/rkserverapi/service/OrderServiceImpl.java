/*
 * Wraps the order endpoints as RxJava Observables and keeps a local copy of each list in
 * RealmManager. Most reads take a DataSource: SERVER fetches from the order API, stores the result
 * and emits it, while CACHE rebuilds the same response type from stored rows without touching the
 * network. Authenticated calls start from getSessionId, which reads the stored user's token and
 * passes it to the API call through flatMap. Callers are expected to show CACHE data first and
 * refresh with SERVER, because a SERVER call replaces the stored rows.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.content.RetryWhenErrorFunc;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.po.Category;
import com.dalbetia.rkserverapi.po.SimChargeOrder;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.CategoryPage;
import com.dalbetia.rkserverapi.resp.CategoryResp;
import com.dalbetia.rkserverapi.resp.SimChargeOrderResp;
import com.dalbetia.rkserverapi.resp.SimChargeProductResp;
import com.dalbetia.rkserverapi.resp.TradePaymentOrder;
import com.dalbetia.rkserverapi.resp.TradePaymentOrderResp;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no fields, so each method builds a new Observable per call, and the only state shared
 * between calls is what RealmManager stores.
 */
public class OrderServiceImpl implements OrderService {


    /**
     * Emits the stored user's token as the session id, or fails with UnLoginError when no user is
     * stored. It calls onCompleted right after emitting the token.
     */
    public Observable<String> getSessionId(final Context context) {
        // The user lookup runs when someone subscribes, not when this method is called, on
        // whatever thread subscribeOn picks. Only a null user fails; a stored user with an empty
        // or null token still emits that token.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                User user = RealmManager.queryUser(context);
                if (user != null) {
                    subscriber.onNext(user.getToken());
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new UnLoginError("用户未登录"));
                }
            }
        });
    }

    @Override
    public Observable<SimChargeProductResp> getSimChargeProducts(final Context context, DataSource dataSource) {
        // Switching on a null dataSource throws NullPointerException before any Observable is
        // built; enum values with no case fall through to the empty Observable below.
        switch (dataSource) {
            case SERVER:
                // subscribeOn moves the Realm user lookup in getSessionId onto an io thread; every
                // later step also stays on io threads, so callers must add their own observeOn to
                // reach the UI thread.
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<SimChargeProductResp>>() {
                            @Override
                            public Observable<SimChargeProductResp> call(String sessionId) {
                                return RKServerApi.getOrderApi(context).getSimChargeProducts(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<SimChargeProductResp, Observable<SimChargeProductResp>>() {
                            @Override
                            public Observable<SimChargeProductResp> call(SimChargeProductResp resp) {
                                // deleteAll runs even when the response or its list is null or
                                // empty, so such a response leaves no SimChargeProduct rows;
                                // insert only gets a non-empty list.
                                RealmManager.deleteAll(context, SimChargeProduct.class);
                                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                                    RealmManager.insert(context, resp.getList());
                                }
                                // The response is re-emitted as it arrived, even when null, so
                                // subscribers get the same object that was written to the cache.
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            // Unlike getSessionId, this path also requires a non-empty userId. Without
            // subscribeOn, the Realm query runs on the subscribing thread.
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<SimChargeProductResp>() {
                    @Override
                    public void call(Subscriber<? super SimChargeProductResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            List<SimChargeProduct> list = RealmManager.queryAll(context, SimChargeProduct.class);
                            SimChargeProductResp resp = new SimChargeProductResp();
                            // Stored rows are wrapped in a fresh response so SERVER and CACHE
                            // subscribers get the same type; fields other than the list stay at
                            // their defaults.
                            resp.setList(list);
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
        }
        return Observable.empty();
    }

    @Override
    public Observable<Response<ResponseBody>> createSimChargeOrder(final Context context, final SimChargeOrder simChargeOrder) {
        // Has no retry and reads no body: the raw Retrofit Response is passed on, so the caller
        // must check the status and read the body.
        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getOrderApi(context).createSimChargeOrder(sessionId, simChargeOrder);
                    }
                });
    }

    @Override
    public Observable<SimChargeOrderResp> getSimChargeOrders(final Context context, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<SimChargeOrderResp>>() {
                            @Override
                            public Observable<SimChargeOrderResp> call(String sessionId) {
                                // The constants 1 and 999 are passed unchanged as the second and
                                // third arguments, so a single call returns at most what the
                                // server sends for those values.
                                return RKServerApi.getOrderApi(context).getSimChargeOrders(
                                        sessionId, 1, 999
                                );
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<SimChargeOrderResp, Observable<SimChargeOrderResp>>() {
                            @Override
                            public Observable<SimChargeOrderResp> call(final SimChargeOrderResp resp) {
                                // As with products, the stored orders are cleared before the null
                                // or empty check, so an empty response empties the cache.
                                RealmManager.deleteAll(context, SimChargeOrder.class);
                                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                                    RealmManager.insert(context, resp.getList());
                                }
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<SimChargeOrderResp>() {
                    @Override
                    public void call(Subscriber<? super SimChargeOrderResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        // Same login rule as the other CACHE paths: a missing user or empty userId
                        // gives UnLoginError, not an empty list.
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            List<SimChargeOrder> list = RealmManager.queryAll(context, SimChargeOrder.class);
                            SimChargeOrderResp resp = new SimChargeOrderResp();
                            resp.setList(list);
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
        }
        return Observable.empty();
    }

    @Override
    public Observable<TradePaymentOrderResp> getTradePaymentOrders(final Context context, final String excludeStatus, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<TradePaymentOrderResp>>() {
                            @Override
                            public Observable<TradePaymentOrderResp> call(String sessionId) {
                                return RKServerApi.getOrderApi(context).getTradePaymentOrders(sessionId, excludeStatus, 1, 999);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<TradePaymentOrderResp, Observable<TradePaymentOrderResp>>() {
                            @Override
                            public Observable<TradePaymentOrderResp> call(final TradePaymentOrderResp resp) {
                                // The cache is keyed only by type, so a SERVER call with a
                                // different excludeStatus replaces all rows stored by an earlier
                                // call.
                                RealmManager.deleteAll(context, TradePaymentOrder.class);
                                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                                    RealmManager.insert(context, resp.getList());
                                }
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));

            case CACHE:
                return Observable.create(new Observable.OnSubscribe<TradePaymentOrderResp>() {
                    @Override
                    public void call(Subscriber<? super TradePaymentOrderResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            List<TradePaymentOrder> list = RealmManager.queryAll(context, TradePaymentOrder.class);
                            TradePaymentOrderResp resp = new TradePaymentOrderResp();
                            resp.setList(list);
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
        }
        return Observable.empty();
    }

    @Override
    public Observable<CategoryResp> getCategories(final Context context, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                // Needs no session id, so it works without a stored user. It also has no
                // retryWhen, so any request error goes straight to the subscriber.
                return RKServerApi.getOrderApi(context).getCategories(1, 999)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<CategoryResp, Observable<CategoryResp>>() {
                            @Override
                            public Observable<CategoryResp> call(final CategoryResp resp) {
                                RealmManager.deleteAll(context, Category.class);
                                // Categories sit one level deeper, in the page object, so each
                                // level is null-checked before insert; deleteAll has already run
                                // either way.
                                if (resp != null && resp.getPage() != null && resp.getPage().getList() != null && resp.getPage().getList().size() > 0) {
                                    RealmManager.insert(context, resp.getPage().getList());
                                }
                                return Observable.just(resp);
                            }
                        });
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<CategoryResp>() {
                    @Override
                    public void call(Subscriber<? super CategoryResp> subscriber) {
                        // This cache read has no login check, unlike the other CACHE paths, and it
                        // rebuilds the page wrapper so consumers read getPage().getList() in both
                        // modes.
                        List<Category> list = RealmManager.queryAll(context, Category.class);
                        CategoryResp resp = new CategoryResp();
                        CategoryPage page = new CategoryPage();
                        page.setList(list);
                        resp.setPage(page);
                        subscriber.onNext(resp);
                        subscriber.onCompleted();
                    }
                });
        }
        return Observable.empty();
    }
}
