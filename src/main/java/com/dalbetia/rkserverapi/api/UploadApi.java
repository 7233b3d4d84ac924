/*
 * Retrofit interface with a single form POST to the upload endpoint. It sends the access token, a
 * service id and the data as three form fields rather than as a header, and maps the answer to
 * BaseResp.
 */
package com.dalbetia.rkserverapi.api;

import com.dalbetia.rkserverapi.resp.BaseResp;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UploadApi {
    //数据上传
    @FormUrlEncoded
    @POST("/upload")
    Observable<BaseResp> dataUpload(@Field("access_token") String accessToken, @Field("serviceId") String serviceId, @Field("data") String data);
}
