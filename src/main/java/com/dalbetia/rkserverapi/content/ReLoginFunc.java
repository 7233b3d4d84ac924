/*
 * Has the shape of an RxJava 1 retryWhen handler: each error from the source is mapped either to a
 * re-login observable, whose emission lets the source resubscribe, or back to an error that ends
 * retrying. Re-login needs a TokenOutError as the error's cause, a cached user from
 * RealmManager.queryUser, and an attempt count under three.
 */
package com.dalbetia.rkserverapi.content;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.exception.TokenOutError;
import com.dalbetia.rkserverapi.po.User;

import rx.Observable;
import rx.functions.Func1;

/**
 * token过期，重新登陆
 */

public class ReLoginFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {
    /**
     * Counts every error, whether or not it triggers re-login, and is never reset, so one instance
     * re-logs in on at most the first two errors (counts 1 and 2; the third error reaches 3 and
     * fails the test).
     */
    private int retryCount = 0;
    private Context context;

    public ReLoginFunc(Context context) {
        this.context = context;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> throwableObservable) {
        return throwableObservable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                retryCount++;
                if (retryCount < 3 && throwable != null && throwable.getCause() instanceof TokenOutError) {
                    //token过期尝试重新登陆
                    User user = RealmManager.queryUser(context);
                    if (user != null) {
                        // Phone credentials take priority; a user missing either the phone number
                        // or the password falls back to open-platform login with the stored
                        // profile fields.
                        if (user.getPhoneNumber() != null && user.getPassword() != null) {
                            //手机登陆
                            return RKServices.getUserService().getAuthToken(context, user.getPhoneNumber(), user.getPassword());
                        } else {
                            //三方app登陆
                            return RKServices.getUserService().loginWithOpenPlatform(
                                    context, user.getOpenType(), user.getOpenId(),
                                    user.getNickname(), user.getHeadimgUrl(), user.getGender(),
                                    user.getProvince(), user.getCity(), user.getCountry());
                        }
                    }
                }
                return Observable.error(throwable);
            }
        });
    }
}
