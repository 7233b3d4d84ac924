/*
 * Serves as an RxJava 1 retryWhen handler: each error is mapped to an Observable whose emission
 * triggers a resubscribe and whose error ends the chain. An error whose cause is TokenOutError
 * calls loginWithOpenPlatform with the fields of the user from RealmManager.queryUser. Other
 * non-BusinessError failures wait two seconds, and a BusinessError passes straight through.
 */
package com.dalbetia.rkserverapi.content;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.exception.BusinessError;
import com.dalbetia.rkserverapi.exception.TokenOutError;
import com.dalbetia.rkserverapi.po.User;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWhenErrorFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private Context context;
    /**
     * Both counters only ever grow, so the limits span every error this instance sees.
     */
    private int sessionOutRetryCount = 0;
    private int errorRetryCount = 0;

    public RetryWhenErrorFunc(Context context) {
        this.context = context;
    }

    @Override public Observable<?> call(Observable<? extends Throwable> observable) {
        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override public Observable<?> call(Throwable e) {
                if (e != null && e.getCause() instanceof TokenOutError) {
                    sessionOutRetryCount ++;
                    // Counts 1 and 2 trigger a login; the third token failure, or a null user,
                    // falls through to the error below.
                    if (sessionOutRetryCount < 3) {
                        User user = RealmManager.queryUser(context);
                        if (user != null) {
                            return RKServices.getUserService()
                                    .loginWithOpenPlatform(context, user.getOpenType(), user.getOpenId(), user.getNickname(),
                                            user.getHeadimgUrl(), user.getGender(), user.getProvince(), user.getCity(),
                                            user.getCountry());
                        }
                    }
                } else if (!(e instanceof BusinessError)) {
                    errorRetryCount ++;
                    if (errorRetryCount < 3) {
                        return Observable.timer(2, TimeUnit.SECONDS);
                    }
                }
                return Observable.error(e);
            }
        });
    }
}
