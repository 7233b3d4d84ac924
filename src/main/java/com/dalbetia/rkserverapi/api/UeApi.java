/*
 * Declares the HTTP endpoints for ride statistics and ride records, binding and inspecting
 * vehicles by serial number, rentals and orders, and remote vehicle commands. RKServerApi turns
 * the interface into a Retrofit proxy against the main base address. Each method returns an rx
 * Observable, so no request is sent until it is subscribed. The Gson converter parses replies into
 * the declared model or response classes, while methods declared as Response<ResponseBody> hand
 * back the raw status and body. Every method except getEbikes sends the caller's token in the
 * Authorization header.
 */
package com.dalbetia.rkserverapi.api;

import com.dalbetia.rkserverapi.common.RKMethod;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.MilesStatistics;
import com.dalbetia.rkserverapi.model.Order;
import com.dalbetia.rkserverapi.model.PowerStatistics;
import com.dalbetia.rkserverapi.model.RideDayStatistic;
import com.dalbetia.rkserverapi.model.RideMilesStatistic;
import com.dalbetia.rkserverapi.model.RideSpeedStatistic;
import com.dalbetia.rkserverapi.model.SpeedStatistics;
import com.dalbetia.rkserverapi.model.UsedTimeStatistics;
import com.dalbetia.rkserverapi.po.TodayPowerStatistics;
import com.dalbetia.rkserverapi.po.TodaySpeedStatistics;
import com.dalbetia.rkserverapi.resp.AuthCodeResp;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.BatteryDetailResp;
import com.dalbetia.rkserverapi.resp.CarFaultResp;
import com.dalbetia.rkserverapi.resp.CarInfoResp;
import com.dalbetia.rkserverapi.resp.CarVersionInfoResp;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.dalbetia.rkserverapi.resp.GetEbikesResp;
import com.dalbetia.rkserverapi.resp.RideRecordDetailResp;
import com.dalbetia.rkserverapi.resp.RideRecordResp;
import com.dalbetia.rkserverapi.resp.TodayRideStatisticsResp;

import io.realm.RealmList;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UeApi {
    //公里里程统计数据
    @RKMethod
    @GET("/api-analyze/v3.1/statistics/day/mileage")
    Observable<List<RideMilesStatistic>> rideMilesStatistic(@Header("Authorization") String token);
    //每日行驶总里程统计数据
    @GET("/api-analyze/v3.1/statistics/day/mileage/{ccuSn}")
    Observable<RealmList<MilesStatistics>> getDayMilesStatistics(@Header("Authorization") String token, @Path("ccuSn") String ccuSn);
    //时速里程统计数据
    @GET("/api-analyze/v3.1/statistics/day/speed")
    Observable<List<SpeedStatistics>> getDaySpeedStatistics(@Header("Authorization") String token);

    //时速统计信息
    @GET("/api-analyze/v3.1/statistics/today/speed")
    Observable<List<TodaySpeedStatistics>> getTodaySpeedStatistics(@Header("Authorization") String token);
    //每日骑行时间统计
    @GET("/api-analyze/v3.1/statistics/day/total_time")
    Observable<RealmList<UsedTimeStatistics>> getDayUsedTimeStatistics(@Header("Authorization") String token);
    //骑行记录列表
    @RKMethod
    @GET("/api-analyze/v3.1/riderecords")
    Observable<RideRecordResp> getRideRecord(@Header("Authorization") String token, @Query("ccuSn") String ccuSn, @Query("startTime") String startTime, @Query("page") String page, @Query("limit") String limit, @Query("sort") String sort);
    //骑行记录详情
    @RKMethod
    @GET("/api-ebike/v3.0/ue/ride_record_detail")
    Observable<RideRecordDetailResp> getRideRecordDetail(@Header("Authorization") String token, @Query("ueSn") String ueSn, @Query("startTime") String startTime, @Query("endTime") String endTime);
    //骑行时速统计
    @RKMethod
    @GET("/api-analyze/v3.1/statistics/day/speed")
    Observable<List<RideSpeedStatistic>> rideSpeedStatistic(@Header("Authorization") String token);
    //获取今日骑行统计
    @GET("/api-analyze/v3.1/statistics/ride")
    Observable<TodayRideStatisticsResp> getTodayRideStatistics(@Header("Authorization") String token);

    //电量
    @GET("/api-analyze/v3.1/statistics/day/power/{ccuSn}")
    Observable<RealmList<PowerStatistics>> getDayPowerStatistics(@Header("Authorization") String token, @Path("ccuSn") String ccuSn);

    //电量消耗情况
    @GET("/api-analyze/v3.1/statistics/today/power")
    Observable<List<TodayPowerStatistics>> getTodayPowerStatistics(@Header("Authorization") String token);

    //今日骑行统计
    @RKMethod
    @GET("/api-analyze/v3.1/statistics/day/today")
    Observable<RideDayStatistic> rideDayStatistic(@Header("Authorization") String token);

    //指定UE骑行统计
    @RKMethod
    @GET("/api-analyze/v3.1/statistics/day/today/{ccuSn}")
    Observable<RideDayStatistic> rideDayStatisticByUeSn(@Header("Authorization") String token, @Path("ccuSn") String ueSn);

    //绑定UE
    @RKMethod
    @GET("/api-ebike/v3.0/ue/add_device")
    Observable<BaseResp> bindUe(@Header("Authorization") String token, @Query("ueSn") String ueSn);

    //获取电动车列表
    @GET("/api-ebike/v3.1/ebikes")
    Observable<GetEbikesResp> getEbikes(@Query("bounds") String bounds, @QueryMap Map<String, String> urlparams, @Query("page") String page, @Query("limit") String limit);

    //解绑UE，并清除所有用户
    @RKMethod
    @GET("/api-ebike/v3.0/ue/delete_device")
    Observable<BaseResp> deleteUe(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    //获取UE授权码
    @RKMethod
    @GET("/api-ebike/v3.0/ue/get_auth_code")
    Observable<AuthCodeResp> getAuthorizeCode(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    /**
     * The ccuSn argument fills {sn} in this v3.1 path. The four v3.0 app calls below send the same
     * serial as the ueSn query parameter instead.
     */
    @RKMethod
    @GET("/api-ebike/v3.1/ues/{sn}/rt-info")
    Observable<BatteryDetailResp> getBatteryDetail(@Header("Authorization") String token, @Path("sn") String ccuSn);

    /**
     * The argument named ccuSn goes out as ueSn, and Gson parses the JSON reply into CarFaultResp.
     */
    @RKMethod
    @GET("/api-ebike/v3.0/app/get_car_fault")
    Observable<CarFaultResp> getCarFault(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    /**
     * Same request shape as getCarFault; only the path and the CarInfoResp reply type differ.
     */
    @RKMethod
    @GET("/api-ebike/v3.0/app/get_car_info")
    Observable<CarInfoResp> getCarInfo(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    /**
     * Same request shape again, with the reply parsed into CarVersionInfoResp.
     */
    @RKMethod
    @GET("/api-ebike/v3.0/app/get_car_version_info")
    Observable<CarVersionInfoResp> getCarVersionInfo(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    /**
     * Same request shape again, with the reply parsed into DataUnitInfoResp.
     */
    @RKMethod
    @GET("/api-ebike/v3.0/app/get_data_unit_info")
    Observable<DataUnitInfoResp> getDataUnitInfo(@Header("Authorization") String token, @Query("ueSn") String ccuSn);

    //电动车组添加电动车
    @FormUrlEncoded
    @POST("/api-ebike/v3.1/relations/add")
    Observable<Response<ResponseBody>> addUserEbike(@Header("Authorization") String token, @Field("ueSn") String ueSn, @FieldMap Map<String, String> body);
    //电动车租赁
    @FormUrlEncoded
    @POST("/api-ebike/v3.1/relations/rent-add")
    Observable<Response<ResponseBody>> addEbike(@Header("Authorization") String token, @Field("ueSn") String ueSn, @FieldMap Map<String, String> body);
    //租赁订单结束
    @FormUrlEncoded
    @PUT("/api-order/v3.1/orders/{orderId}/end")
    Observable<Response<ResponseBody>> endEbike(@Header("Authorization") String token, @Path("orderId") String orderId, @Field("safeCode") String safeCode);
    //查找订单详情
    @GET("/api-order/v3.1/orders/{orderId}")
    Observable<Order> getOrder(@Header("Authorization") String token, @Path("orderId") String orderId);
    //更换订单中的电动车
    @FormUrlEncoded
    @PUT("/api-order/v3.1/orders/{orderId}/replace/{ueSn}")
    Observable<Response<ResponseBody>> replaceEbike(@Header("Authorization") String token, @Path("orderId") String orderId, @Path("ueSn") String ueSn, @Field("safeCode") String safeCode);
    //清除其他用户
    @DELETE("/api-ebike/v3.1/relations/clear_other")
    Observable<Response<ResponseBody>> clearOtherUser(@Header("Authorization") String token, @Query("ueSn") String ueSn);

    /**
     * The uesn argument fills {ebikeSn}, and Gson parses the reply straight into the EbikeInfo
     * model rather than into a response wrapper. The five command methods that follow are plain
     * GET calls returning Response<ResponseBody>, so success shows only in the HTTP status.
     */
    @GET("/api-ebike/v3.1/ues/{ebikeSn}")
    Observable<EbikeInfo> getEbikeInfo(@Header("Authorization") String token, @Path("ebikeSn") String uesn);
    //上电
    @GET("/api-ebike/v3.1/ebikes/{ueSn}/power-on")
    Observable<Response<ResponseBody>> poweron(@Header("Authorization") String token, @Path("ueSn") String ueSn);
    //断电
    @GET("/api-ebike/v3.1/ebikes/{ueSn}/power-off")
    Observable<Response<ResponseBody>> poweroff(@Header("Authorization") String token, @Path("ueSn") String ueSn);
    //寻车
    @GET("/api-ebike/v3.1/ebikes/{ueSn}/search")
    Observable<Response<ResponseBody>> search(@Header("Authorization") String token, @Path("ueSn") String ueSn);
    //开坐桶
    @GET("/api-ebike/v3.1/ebikes/{ueSn}/open-box")
    Observable<Response<ResponseBody>> openbox(@Header("Authorization") String token, @Path("ueSn") String ueSn);
    //重启电动车
    @GET("/api-ebike/v3.1/ebikes/{ueSn}/restart")
    Observable<Response<ResponseBody>> restartUe(@Header("Authorization") String token, @Path("ueSn") String ueSn);

    /**
     * Retrofit turns serviceStatus into its decimal string, so 1 is sent as serviceStatus=1. A
     * null imei or ueSn is left out of the query.
     */
    @GET("/api-ebike/v3.0/app/set_service_status")
    Observable<BaseResp> setServiceStatus(@Header("Authorization") String token, @Query("ueSn") String ueSn
            , @Query("imei") String imei, @Query("serviceStatus") int serviceStatus);

    @FormUrlEncoded
    @POST("/api-ebike/v3.0/app/car_version_upload")
    Observable<BaseResp> uploadCarVersion(@Header("Authorization") String token, @Field("ueSn ") String ueSn,
                                          @Field("versionInfo") String versionInfo);

}
