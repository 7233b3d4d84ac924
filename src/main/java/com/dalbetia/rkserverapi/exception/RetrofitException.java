package com.dalbetia.rkserverapi.exception;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * An error of a server call, with the original error as its cause: an HTTP answer that is not
 * 2xx (the response is kept, so its error body can be read), a network failure, or anything else.
 */
public class RetrofitException extends RuntimeException {

    private final Response response;
    private final Retrofit retrofit;

    RetrofitException(String message, Response response, Throwable exception, Retrofit retrofit) {
        super(message, exception);
        this.response = response;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(String url, Response response, Throwable exception, Retrofit retrofit) {
        String message = response.code() + " " + response.message() + " " + url;
        return new RetrofitException(message, response, exception, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, exception, null);
    }

    /**
     * The error body of the HTTP answer read as the given type; null when there is no answer.
     */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        if (response == null || response.errorBody() == null) {
            return null;
        }
        Converter<ResponseBody, T> converter = retrofit.responseBodyConverter(type, new Annotation[0]);
        return converter.convert(response.errorBody());
    }
}
