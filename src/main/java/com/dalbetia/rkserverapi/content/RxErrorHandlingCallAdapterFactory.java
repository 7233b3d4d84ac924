/*
 * Plugs into Retrofit as a call adapter factory that hands each return type to RxJava's standard
 * factory. Where the result is an Observable, it adds one onErrorResumeNext step. Retrofit calls
 * get() once per interface method. The wrapper keeps the delegate's response type, so successful
 * values pass through unchanged and only errors are rewritten.
 */
package com.dalbetia.rkserverapi.content;

import com.dalbetia.rkserverapi.exception.RetrofitException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * RxJava call adapter whose errors come out as RetrofitException, with the original error (an
 * HttpException, an IOException, or the TokenOutError that RKInterceptor throws) as the cause.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * The delegate that does the actual adapting; it is created once per factory.
     */
    private final RxJavaCallAdapterFactory original;

    private RxErrorHandlingCallAdapterFactory() {
        original = RxJavaCallAdapterFactory.create();
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        // Returning null tells Retrofit that this factory cannot handle the return type, so
        // Retrofit asks the next registered factory.
        if (wrapped == null) {
            return null;
        }
        return new RxCallAdapterWrapper(retrofit, wrapped);
    }

    private static class RxCallAdapterWrapper<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter<R, ?> wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        public Object adapt(Call<R> call) {
            Object adapted = wrapped.adapt(call);
            // Results that are not Observables come back exactly as the delegate made them,
            // without the error mapping.
            if (!(adapted instanceof Observable)) {
                return adapted;
            }
            // Raw types are used because the element type of the Observable is not known here.
            return ((Observable) adapted).onErrorResumeNext(new Func1<Throwable, Observable>() {
                @Override
                public Observable call(Throwable throwable) {
                    return Observable.error(asRetrofitException(throwable));
                }
            });
        }

        private RetrofitException asRetrofitException(Throwable throwable) {
            // An error that is already a RetrofitException is returned as is, so it is never
            // wrapped twice.
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            if (throwable instanceof HttpException) {
                Response response = ((HttpException) throwable).response();
                // The message is built from the URL of the request that got this answer; a 404
                // with message Not Found gives "404 Not Found " followed by the URL. The Retrofit
                // instance is kept so the error body can be converted later.
                return RetrofitException.httpError(response.raw().request().url().toString(), response, throwable, retrofit);
            }
            // Any IOException, such as a timeout or a lost connection, counts as a network error.
            // Everything else, including runtime errors from converters, goes to unexpectedError.
            if (throwable instanceof IOException) {
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
