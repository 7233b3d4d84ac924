/*
 * Adds a header named by FIRM_FIELD, holding FIRM_VALUE in Base64, to every OkHttp request, then
 * checks the reply: a 401 ends the call with TokenOutError instead of returning a response.
 */
package com.dalbetia.rkserverapi.content;

import android.util.Base64;

import com.dalbetia.rkserverapi.exception.TokenOutError;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 修改token过期
 */
public class RKInterceptor implements Interceptor {
    public static final String FIRM_FIELD = "firm";
    public static final String FIRM_VALUE = "rq";
    public static final int HTTP_CODE_TOKE_OUT = 401;
    @Override
    public Response intercept(Chain chain) throws IOException {
        String value = Base64.encodeToString(FIRM_VALUE.getBytes(), Base64.NO_WRAP);
        Response response = chain.proceed(chain.request().newBuilder().addHeader(FIRM_FIELD, value).build());
        if (response.code() == HTTP_CODE_TOKE_OUT) {
            // Closing first frees the connection, since the thrown error means no caller ever
            // receives this response to close.
            response.close();
            throw new TokenOutError("token超时");
        } else {
            return response;
        }
    }
}
