package com.dalbetia.rkserverapi.content;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.exception.TokenOutError;

import rx.Observable;
import rx.functions.Func1;

/**
 * Token of the upload server out of date: fetch a new one (getToken stores it) and try again, at
 * most twice.
 */
public class ReGetTokenFunc implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private int retryCount = 0;
    private Context context;

    public ReGetTokenFunc(Context context) {
        this.context = context;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> throwableObservable) {
        return throwableObservable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                retryCount++;
                if (retryCount < 3 && throwable instanceof TokenOutError) {
                    //token过期，重新获取token
                    return RKServices.getUserService().getToken(context);
                }
                return Observable.error(throwable);
            }
        });
    }
}
