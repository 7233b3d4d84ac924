/*
 * Uploads a data string with an access token, taking the token from the local Realm store when one
 * is saved and otherwise fetching it from the user service. dataUpload picks the first token
 * source that emits, turns it into a Token, calls the upload endpoint, and turns response state -5
 * or -6 into TokenOutError. ReGetTokenFunc then decides on errors, and any resubscription reruns
 * the whole chain from the token lookup.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.content.ReGetTokenFunc;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.exception.TokenOutError;
import com.dalbetia.rkserverapi.po.Token;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.TokenResp;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class UploadServiceImpl implements UploadService {

    @Override
    public Observable<BaseResp> dataUpload(final Context context, final String data) {
        // concat subscribes to the network getToken only if getTokenFromDb completes without
        // emitting. first() takes the earliest item, and if neither source emits anything, it
        // fails with NoSuchElementException.
        return Observable.concat(getTokenFromDb(context), RKServices.getUserService().getToken(context))
                .first()
                .map(new Func1<Object, Token>() {
                    @Override
                    public Token call(Object o) {
                        // The item is a Token from Realm or a TokenResp from the network. A null
                        // or any other type maps to null.
                        if (o!= null) {
                            if (o instanceof Token) {
                                return (Token) o;
                            } else if (o instanceof TokenResp) {
                                return ((TokenResp) o).getData();
                            }
                        }
                        return null;
                    }
                })
                .flatMap(new Func1<Token, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(Token tokenResp) {
                        if (tokenResp != null) {
                            return RKServerApi.getUploadApi(context).dataUpload(tokenResp.getAccess_token(), "02", data);
                        }
                        // With no token, the chain completes without any BaseResp, so the
                        // subscriber sees only onCompleted.
                        return Observable.empty();
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp resp) {
                        // Only states -5 and -6 become errors for retryWhen to handle; every other
                        // response, including null, passes through.
                        if (resp != null && (resp.getState() == -6 || resp.getState() == -5)) {
                            return Observable.error(new TokenOutError());
                        } else {
                            return Observable.just(resp);
                        }
                    }
                })
                .retryWhen(new ReGetTokenFunc(context));
    }


    /**
     * Queries Realm when subscribed to, not when built. A found token is emitted without
     * onCompleted, which ends cleanly only because first() unsubscribes after that item.
     */
    public Observable<Object> getTokenFromDb(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Token token = RealmManager.queryToken(context);
                if (token != null) {
                    subscriber.onNext(token);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }
}
