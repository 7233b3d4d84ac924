/*
 * Declares the account calls: login and tokens, registration and passwords, verification codes,
 * profile and messages, app updates, real-name data, and listing, creating and updating e-bike
 * stores. Every call takes a Context and returns an rx Observable. Some calls emit typed
 * responses. Others emit the raw Retrofit Response<ResponseBody>, whose status and body the caller
 * must check itself. Only getUserDetail, getUEList and getMessage take a DataSource.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;
import android.net.Uri;

import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.AppUpdateResp;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.GetEbikeStoresResp;
import com.dalbetia.rkserverapi.resp.GetEbikeUsersResp;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.dalbetia.rkserverapi.resp.TokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.dalbetia.rkserverapi.resp.UpdateHeadResp;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public interface UserService {

    Observable<User> getLoginUser(Context context);

    Observable<BaseResp> findPassword(Context context, String phoneNumber, String veriCode, String newPassword);

    Observable<BaseResp> getVeriCode(Context context, String phoneNumber, String type);

    Observable<BaseResp> register(Context context, String phoneNumber, String password, String veriCode);

    Observable<BaseResp> changePassword(Context context, String oldpassword, String password);

    Observable<UserInfo> getUserDetail(Context context, DataSource dataSource);

    /**
     * Paging is given as ints here, while the store and user listings below take page and limit as
     * Strings.
     */
    Observable<UeListResp> getUEList(Context context, int pageNo, int pageCount, DataSource dataSource);

    Observable<MsgResp> getMessage(Context context, DataSource dataSource);

    Observable<BaseResp> updateNickname(Context context, String nickname);

    Observable<UpdateHeadResp> updateHeadimg(Context context, Uri uri);

    Observable<BaseResp> updateGender(Context context, String gender);

    Observable<BaseResp> deleteUserMsg(Context context, String msgId);

    Observable<BaseResp> deleteBatchUserMsg(Context context, List<String> idList);

    Observable<AppUpdateResp> checkAppVersionUpdate(Context context, String version);

    Observable<TokenResp> getToken(Context context);

    /**
     * The argument order is page, limit, storeName, while getEbikeStores takes storeName first;
     * since all are Strings, a swapped call still compiles.
     */
    Observable<GetEbikeUsersResp> getEbikeUsers(Context context, String page, String limit, String storeName);

    Observable<GetEbikeStoresResp> getEbikeStores(Context context, String storeName, String page, String limit);

    Observable<GetEbikeStoresResp> getEbikeStoresByCity(Context context, String cityCode, String page, String limit);

    /**
     * The province and city names come before page and limit here.
     */
    Observable<GetEbikeStoresResp> getEbikeStoresByProvice(Context context, String province, String city, String page, String limit);

    Observable<EbikeStore> getEbikeStoresByStoreId(Context context, String storeId);

    Observable<Response<ResponseBody>> updateUserLocation(Context context, String lat, String lon);

    Observable<Response<ResponseBody>> updateUserPSW(Context context, String psw);

    Observable<Response<ResponseBody>> updateRealUserInfo(Context context, String phoneNumber, String smsVerifyCode, String realname, String identityNumber, String storeId);

    /**
     * The two updateRealUserInfo forms differ only by this leading sessionId argument.
     */
    Observable<Response<ResponseBody>> updateRealUserInfo(Context context, String sessionId, String phoneNumber, String smsVerifyCode, String realname, String identityNumber, String storeId);

    /**
     * UserLoginActivity treats a response with an empty token as a failure and shows
     * resp.getError().getMsg() when an error is present.
     */
    Observable<GetAuthTokenResp> getAuthToken(Context context, String phoneNumber, String password);

    /**
     * UserLoginActivity passes only openType, openId and nickname, with null for the other Strings
     * and 0 for gender. An InactiveError from this call carries the login info that the phone
     * check needs.
     */
    Observable<GetAuthTokenResp> loginWithOpenPlatform(Context context, String openType, String openId, String nickname, String headimgurl, int gender, String province, String city, String country);

    Observable<GetAuthTokenResp> bindPhoneWithOpenPlatform(Context context, String phoneNumber, String password);

    Observable<Response<ResponseBody>> bindPhoneNum(Context context, String phoneNumber, String password);

    /**
     * The store calls take lat and lon as doubles, whereas updateUserLocation takes them as
     * Strings.
     */
    Observable<Response<ResponseBody>> toBeEbikeStores(Context context, String name, String type, String brands, String contact, String openStartTime, String openEndTime, double lat, double lon, String province, String city, String county, String address, Uri fileUri);

    Observable<Response<ResponseBody>> updateEbikeStores(Context context, String id, String name, String contactName, double lat, double lon, String province, String city, String county, String address, String contact, Uri fileUri);

    Observable<Response<ResponseBody>> getVerifyCode(Context context, String mobile);

    /**
     * Both getVerifyCode forms emit the raw response, while getVeriCode above emits a BaseResp.
     */
    Observable<Response<ResponseBody>> getVerifyCode(Context context, String mobile, String type);
}
