/*
 * Wraps the payment and account endpoints as RxJava Observables, follows the same SERVER/CACHE
 * pattern as the order service, and uses RealmManager as the local store. Every authenticated call
 * first reads the stored user's token through getSessionId, then calls the pay API inside flatMap
 * on io threads. Some reads cache their result: the goods and promotion lists are replaced by
 * type, and the account detail is saved through its own RealmManager method. Calls that place or
 * pay for an order turn the raw response body into a String, and map a missing body or a read
 * error to BusinessError. Most chains end in RetryWhenErrorFunc; the account detail ends in
 * ReLoginFunc instead, and verifyOrder has no retry.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.ReLoginFunc;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.content.RetryWhenErrorFunc;
import com.dalbetia.rkserverapi.exception.BusinessError;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.po.DiscountBean;
import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.DiscountResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.PayGoodResp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Stateless: each call builds a new chain, and RealmManager is the only state shared across calls.
 */
public class PayServiceImpl implements PayService {

    /**
     * Same contract as the order service: it emits the stored user's token or fails with
     * UnLoginError, and calls onCompleted right after emitting the token.
     */
    public Observable<String> getSessionId(final Context context) {
        // Only a null user fails here; whatever token the stored user holds, empty or not, is
        // emitted and sent as the session id.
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
    public Observable<PayGoodResp> getPayGoods(final Context context, DataSource dataSource) {
        // The default branch returns an empty Observable that completes without emitting; a null
        // dataSource throws NullPointerException from the switch itself.
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<PayGoodResp>>() {
                            @Override
                            public Observable<PayGoodResp> call(String sessionId) {
                                return RKServerApi.getPayApi(context).getPayGoods(sessionId, "price,desc");
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<PayGoodResp, Observable<PayGoodResp>>() {
                            @Override
                            public Observable<PayGoodResp> call(final PayGoodResp resp) {
                                // Stored PayGood rows are cleared before the check, so a null or
                                // empty list leaves the cache empty; only a non-empty list is
                                // inserted.
                                RealmManager.deleteAll(context, PayGood.class);
                                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                                    RealmManager.insert(context, resp.getList());
                                }
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));

            case CACHE:
                return Observable.create(new Observable.OnSubscribe<PayGoodResp>() {
                    @Override
                    public void call(Subscriber<? super PayGoodResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            List<PayGood> list = RealmManager.queryAll(context, PayGood.class);
                            PayGoodResp resp = new PayGoodResp();
                            resp.setList(list);
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });

            default:
                return Observable.empty();
        }
    }

    @Override
    public Observable<PayGoodResp> getDeposit(final Context context, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                // Deposit goods come back as the PayGood response type but are never written to
                // RealmManager, so they do not replace the goods cached by getPayGoods.
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<PayGoodResp>>() {
                            @Override
                            public Observable<PayGoodResp> call(String sessionId) {
                                return RKServerApi.getPayApi(context).getDeposit(sessionId, "price,desc");
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<PayGoodResp, Observable<PayGoodResp>>() {
                            @Override
                            public Observable<PayGoodResp> call(final PayGoodResp resp) {
                                // Identity step: it emits the response unchanged and touches no
                                // cache.
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            // This CACHE branch skips the login check and emits a single null, so subscribers must
            // handle a null value rather than an empty list.
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<PayGoodResp>() {
                    @Override
                    public void call(Subscriber<? super PayGoodResp> subscriber) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                });
        }
        return Observable.empty();
    }

    @Override
    public Observable<String> placeAnOrder(final Context context, final String payChannelId, final String payType, final String payGoodsId) {
        // Returns the raw response body as a String rather than a parsed type, leaving its parsing
        // to the caller.
        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getPayApi(context).placeAnOrder(sessionId, payChannelId, payType, payGoodsId);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Response<ResponseBody>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Response<ResponseBody> response) {
                        try {
                            // string() reads and consumes the body once; a read failure becomes a
                            // BusinessError that wraps the IOException, which then goes through
                            // the retry step below.
                            return Observable.just(response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(new BusinessError(e));
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .retryWhen(new RetryWhenErrorFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> verifyOrder(Context context, String payChannelId, String body) {
        // The JSON request body is built as soon as the method is called, before subscription, and
        // the same RequestBody instance is captured for the API call.
        final RequestBody rawBody = RequestBody.create(MediaType.parse("application/json"), body);
        // No retryWhen here, so any failure goes straight to the subscriber along with the raw
        // Response.
        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getPayApi(context).verifyOrder(sessionId, payChannelId, rawBody);
                    }
                });
    }

    @Override
    public Observable<AccountDetail> getAccountDetail(final Context context, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<AccountDetail>>() {
                            @Override
                            public Observable<AccountDetail> call(String sessionId) {
                                // The account detail comes back already typed, so no body parsing
                                // is needed, unlike the order and top-up calls.
                                return RKServerApi.getPayApi(context).getAccountDetail(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<AccountDetail, Observable<AccountDetail>>() {
                            @Override
                            public Observable<AccountDetail> call(AccountDetail accountDetail) {
                                // Only a non-null detail is saved; a null one is still emitted, so
                                // subscribers may receive null.
                                if (accountDetail != null) {
                                    RealmManager.saveAccountDetail(context, accountDetail);
                                }
                                return Observable.just(accountDetail);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new ReLoginFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<AccountDetail>() {
                    @Override
                    public void call(Subscriber<? super AccountDetail> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            // Emits whatever queryAccountDetail returns, including null when
                            // nothing has been saved yet, but only after a logged-in user with a
                            // userId is found.
                            subscriber.onNext(RealmManager.queryAccountDetail(context));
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
    public Observable<Response<ResponseBody>> refundSecurityMoney(final Context context) {
        // The raw Response is passed on unread; the retry step resubscribes from getSessionId, so
        // the refund request can be sent more than once.
        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getPayApi(context).refundSecurityMoney(sessionId);
                    }
                })
                .observeOn(Schedulers.io())
                .retryWhen(new RetryWhenErrorFunc(context));
    }

    @Override
    public Observable<DiscountResp> getSalesPromotions(final Context context, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<DiscountResp>>() {
                            @Override
                            public Observable<DiscountResp> call(String sessionId) {
                                return RKServerApi.getPayApi(context).getSalesPromotions(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<DiscountResp, Observable<DiscountResp>>() {
                            @Override
                            public Observable<DiscountResp> call(final DiscountResp resp) {
                                // Stored DiscountBean rows are cleared before the check, so an
                                // empty promotion list from the server also empties the cache.
                                RealmManager.deleteAll(context, DiscountBean.class);
                                if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                                    RealmManager.insert(context, resp.getList());
                                }
                                return Observable.just(resp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<DiscountResp>() {
                    @Override
                    public void call(Subscriber<? super DiscountResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        // Same login rule as the other CACHE paths: a missing user or empty userId
                        // gives UnLoginError.
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            List<DiscountBean> list = RealmManager.queryAll(context, DiscountBean.class);
                            DiscountResp resp = new DiscountResp();
                            resp.setList(list);
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    @Override
    public Observable<String> topUpBalance(final Context context, final String payChannelId, final String payType, final String payGoodsId, final String amount, final String salesPromotionId) {
        // Only non-empty arguments become entries, so absent values are left out of the request
        // rather than sent empty. For example, amount "10" with every other argument null or empty
        // gives a map holding only amount=10. The map is built once when the method is called and
        // reused by every retry.
        final Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(payChannelId)) {
            paramsMap.put("payChannelId", payChannelId);
        }
        if (!TextUtils.isEmpty(payType)) {
            paramsMap.put("payType", payType);
        }
        if (!TextUtils.isEmpty(payGoodsId)) {
            paramsMap.put("payGoodsId", payGoodsId);
        }
        if (!TextUtils.isEmpty(amount)) {
            paramsMap.put("amount", amount);
        }
        if (!TextUtils.isEmpty(salesPromotionId)) {
            paramsMap.put("salesPromotionId", salesPromotionId);
        }

        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getPayApi(context).topUpBalance(sessionId, paramsMap);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Response<ResponseBody>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Response<ResponseBody> response) {
                        try {
                            // Retrofit leaves body() null for a non-2xx response, so a present
                            // body is treated as success and returned whole as a String.
                            if (response != null && response.body() != null) {
                                return Observable.just(response.body().string());
                            } else if (response != null) {
                                // For a response with no body, the error is read through
                                // ErrorResp, and its msg becomes the BusinessError message when an
                                // error object is present.
                                ErrorResp errorResp = new ErrorResp(response);
                                if (errorResp != null && errorResp.getError() != null) {
                                    return Observable.error(new BusinessError(errorResp.getError().getMsg()));
                                }
                            }
                            // Reached when the response is null or ErrorResp yields no error
                            // object; subscribers then get a BusinessError with this fixed
                            // message.
                            return Observable.error(new BusinessError("下单失败"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while reading the body or the error is wrapped as
                            // BusinessError, so subscribers see one error type for every failure
                            // this step produces.
                            return Observable.error(new BusinessError(e));
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .retryWhen(new RetryWhenErrorFunc(context));
    }

    @Override
    public Observable<String> payOrder(final Context context, final Long payChannelId, final String payType, final double amount, final String orderId, final SimChargeProduct productEntity) {
        // Uses the same success and error handling as topUpBalance, but passes each argument to
        // the API directly, including the SimChargeProduct and the double amount, instead of
        // building a parameter map.
        return getSessionId(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getPayApi(context).payOrder(sessionId, payChannelId, payType, amount, orderId, productEntity);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Response<ResponseBody>, Observable<String>>() {
                    @Override
                    public Observable<String> call(Response<ResponseBody> response) {
                        try {
                            if (response != null && response.body() != null) {
                                return Observable.just(response.body().string());
                            } else if (response != null) {
                                ErrorResp errorResp = new ErrorResp(response);
                                if (errorResp != null && errorResp.getError() != null) {
                                    // The server's error msg wins over the fixed fallback message
                                    // whenever ErrorResp parses an error object.
                                    return Observable.error(new BusinessError(errorResp.getError().getMsg()));
                                }
                            }
                            return Observable.error(new BusinessError("下单失败"));
                        } catch (IOException e) {
                            e.printStackTrace();
                            return Observable.error(new BusinessError(e));
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .retryWhen(new RetryWhenErrorFunc(context));
    }
}
