/*
 * Retrofit interface of the user and ebike servers, covering sign-up, sign-in by phone or open
 * platform, passwords, profile edits, messages, app update checks, user locations and store lists.
 * Calls for a signed-in user send the token as the Authorization header. The eight calls register,
 * findPassword, getVeriCode, checkAppVersionUpdate, getEbikeUsers, getAuthToken,
 * loginWithOpenPlatform and getVerifyCodeByType send none. Paths mix v3.0 and v3.1 endpoints under
 * /api-user and /api-ebike.
 */
package com.dalbetia.rkserverapi.api;

import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.resp.AppUpdateResp;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.GetEbikeStoresResp;
import com.dalbetia.rkserverapi.resp.GetEbikeUsersResp;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.dalbetia.rkserverapi.resp.TokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.dalbetia.rkserverapi.resp.UpdateHeadResp;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UserApi {
    //找回密码
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/find_password")
    Observable<BaseResp> findPassword(@Field("phoneNumber") String phoneNumber, @Field("veriCode") String veriCode, @Field("newPassword") String newPassword);
    //获取验证码
    @GET("/api-user/v3.0/user/get_veri_code")
    Observable<BaseResp> getVeriCode(@Query("phoneNumber") String phoneNumber, @Query("type") String type);
    //注册
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/register")
    Observable<BaseResp> register(@Field("phoneNumber") String phoneNumber, @Field("password") String password, @Field("veriCode") String veriCode);
    //修改密码
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/change_password")
    Observable<BaseResp> changePassword(@Header("Authorization") String token, @Field("oldpassword") String oldpassword, @Field("password") String password);
    //用户详情
    @GET("/api-user/v3.1/users/me")
    Observable<UserInfo> getUserDetail(@Header("Authorization") String token);
    //UE列表
    @GET("/api-ebike/v3.0/ue/get_ue_list")
    Observable<UeListResp> getUEList(@Header("Authorization") String token, @Query("pageNo") int pageNo, @Query("pageCount") int pageCount);
    //消息
    @GET("/api-user/v3.0/user/get_message")
    Observable<MsgResp> getMessage(@Header("Authorization") String token);
    //修改昵称
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/update_nickname")
    Observable<BaseResp> updateNickname(@Header("Authorization") String token, @Field("nickname") String nickname);
    //修改头像
    @Multipart
    @POST("/api-user/v3.0/user/update_headimg")
    Observable<UpdateHeadResp> updateHeadimg(@Header("Authorization") String token, @Part MultipartBody.Part file);
    //修改性别
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/update_gender")
    Observable<BaseResp> updateGender(@Header("Authorization") String token, @Field("gender") String gender);
    //删除消息
    @GET("/api-user/v3.0/user/delete_msg")
    Observable<BaseResp> deleteUserMsg(@Header("Authorization") String token, @Query("msgId") String msgId);
    //批量删除消息 ids=[4,8,6]
    @FormUrlEncoded
    @POST("/api-user/v3.0/user/delete_batch_msg")
    Observable<BaseResp> deleteBatchUserMsg(@Header("Authorization") String token, @Field("ids") String ids);
    //检查app更新
    @GET("/api-user/v3.0/app/check_update")
    Observable<AppUpdateResp> checkAppVersionUpdate(@Query("version") String version);
    //上传服务器的token
    @GET("/api-user/v3.0/user/get_token")
    Observable<TokenResp> getToken(@Header("Authorization") String token);
    //用户位置列表
    @GET("/api-user/v3.1/users")
    Observable<GetEbikeUsersResp> getEbikeUsers(@Query("page") String page, @Query("limit") String limit, @Query("storeName") String storeName);
    //门店列表
    @GET("/api-ebike/v3.1/stores")
    Observable<GetEbikeStoresResp> getEbikeStores(@Header("Authorization") String token, @Query("name") String storeName, @Query("type") String type, @Query("page") String page, @Query("limit") String limit);
    //城市门店列表
    @GET("/api-ebike/v3.1/stores")
    Observable<GetEbikeStoresResp> getEbikeStoresByCity(@Header("Authorization") String token, @Query("cityCode") String cityCode, @Query("type") String type, @Query("page") String page, @Query("limit") String limit);
    //省市门店列表
    @GET("/api-ebike/v3.1/stores")
    Observable<GetEbikeStoresResp> getEbikeStoresByProvice(@Header("Authorization") String token, @QueryMap Map<String, String> params);
    //门店详情
    @GET("/api-ebike/v3.1/stores/{storeId}")
    Observable<EbikeStore> getEbikeStoresByStoreId(@Header("Authorization") String token, @Path("storeId") String storeId);
    //上传用户位置
    @FormUrlEncoded
    @PUT("/api-user/v3.1/users/location")
    Observable<Response<ResponseBody>> updateUserLocation(@Header("Authorization") String token, @Field("lat") String lat, @Field("lon") String lon);
    //设置密码
    @FormUrlEncoded
    @PUT("/api-user/v3.1/users/password")
    Observable<Response<ResponseBody>> updateUserPsw(@Header("Authorization") String token, @Field("password") String psw);
    //实名信息
    @FormUrlEncoded
    @PUT("/api-user/v3.1/users/real-info")
    Observable<Response<ResponseBody>> updateRealUserInfo(@Header("Authorization") String token, @FieldMap Map<String, String> params);
    //手机号登录
    @POST("/api-user/v3.1/auth")
    Observable<GetAuthTokenResp> getAuthToken(@Body RequestBody body);
    //第三方登录
    @FormUrlEncoded
    @POST("/api-user/v3.1/auth/open-platform")
    Observable<GetAuthTokenResp> loginWithOpenPlatform(@Field("openType") String openType, @Field("openId") String openId,
                                                       @Field("nickname") String nickname, @Field("headimgurl") String headimgurl,
                                                       @Field("gender") int gender, @Field("province") String province,
                                                       @Field("city") String city, @Field("country") String country);
    //第三方账号绑定手机
    @FormUrlEncoded
    @POST("/api-user/v3.1/auth/bind-phone")
    Observable<GetAuthTokenResp> bindPhoneWithOpenPlatform(@Header("Authorization") String token, @Field("phoneNumber") String phoneNumber, @Field("password") String password);
    //绑定手机号
    @FormUrlEncoded
    @PUT("/api-user/v3.1/users/phone")
    Observable<Response<ResponseBody>> bindPhoneNum(@Header("Authorization") String token, @FieldMap Map<String, String> params);
    //申请成为门店
    @Multipart
    @POST("/api-ebike/v3.1/stores")
    Observable<Response<ResponseBody>> toBeEbikeStores(@Header("Authorization") String token, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part logoFile);
    //修改门店
    @Multipart
    @POST("/api-ebike/v3.1/stores/update")
    Observable<Response<ResponseBody>> updateEbikeStores(@Header("Authorization") String token, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    //短信验证码(已登录)
    @GET("/api-user/v3.1/sms-codes")
    Observable<Response<ResponseBody>> getVerifyCode(@Header("Authorization") String token, @Query("mobile") String mobile);
    //短信验证码(未登录，按类型)
    @GET("/api-user/v3.1/sms-codes")
    Observable<Response<ResponseBody>> getVerifyCodeByType(@Query("mobile") String mobile, @Query("type") String type);
}
