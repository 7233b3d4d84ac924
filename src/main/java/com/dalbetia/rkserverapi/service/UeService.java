/*
 * Declares the RxJava client API for a user's vehicle units. It covers authorising and binding
 * units, remote commands such as power on and off, opening the seat box, restart and search,
 * vehicle, battery and fault queries, ride records, daily speed, mileage, power and usage
 * statistics, version reporting, and orders. Every method takes an Android Context and returns an
 * rx.Observable, so results and errors reach the caller through subscription. Commands return a
 * raw Retrofit Response<ResponseBody>, which leaves the HTTP status and body for the caller to
 * inspect, while queries return typed response objects, model lists or RealmLists. Depending on
 * the method, a unit is identified by ueSn, by ccuSn or by an access token.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;

import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.MilesStatistics;
import com.dalbetia.rkserverapi.model.Order;
import com.dalbetia.rkserverapi.model.PowerStatistics;
import com.dalbetia.rkserverapi.model.RideDayStatistic;
import com.dalbetia.rkserverapi.model.RideMilesStatistic;
import com.dalbetia.rkserverapi.model.RideSpeedStatistic;
import com.dalbetia.rkserverapi.model.SpeedStatistics;
import com.dalbetia.rkserverapi.model.UploadCarVersion;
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

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

public interface UeService {

    Observable<AuthCodeResp> getAuthorizeCode(Context context, String ccuSn); // 生成UE的授权码
    Observable<Response<ResponseBody>> bindUe(Context context, String ueSn, String code);        // 使用授权码绑定ue到用户
    Observable<Response<ResponseBody>> clearOtherUser(Context context, String ueSn);        // 解绑其他用户
    /**
     * Unlike clearOtherUser, which takes a ueSn, this call identifies the binding by the main
     * user's access token and yields a parsed BaseResp rather than a raw response.
     */
    Observable<BaseResp> deleteUe(Context context, String mainUserAccessToken);          // 解绑/删除UE
    Observable<Response<ResponseBody>> addUserEbike(Context context, String code, String ebikeSn); // 绑定车辆
    Observable<Response<ResponseBody>> replaceEbike(Context context, String code, String oldEbikeSn, String newEbikeSn); // 更换车辆
    Observable<Response<ResponseBody>> poweron(Context context, String ueSn);                      // 启动
    Observable<Response<ResponseBody>> poweroff(Context context, String ueSn);                      // 熄火
    Observable<Response<ResponseBody>> openbox(Context context, String ueSn);                      // 打开车座箱
    Observable<Response<ResponseBody>> endEbike(Context context, String ueSn, String orderId);  // 结束订单
    Observable<CarInfoResp> getCarInfo(Context context, String accessToken);                 // 查看车辆信息
    Observable<BatteryDetailResp> getBatteryDetail(Context context, String accessToken);          // 查看电池电量信息
    Observable<Response<ResponseBody>> restartUe(Context context, String ueSn);          // 重启车辆
    Observable<Response<ResponseBody>> search(Context context, String ueSn);          // 搜索小车
    Observable<DataUnitInfoResp> getDataUnitInfo(Context context, String accessToken);                // 获取UE信息

    /**
     * Filters and paging are passed as Strings and boxed Booleans, so the caller formats numbers
     * such as page and count itself. The boxed types also let null be passed.
     */
    Observable<GetEbikesResp> getEbikes(Context context, String accessToken, String budget,
                                        String range, String unit,
                                        Boolean canReserve, Boolean isMotor,
                                        String page, String count);
    /**
     * From here to getDayUsedTimeStatistics, every query takes a DataSource except
     * rideDayStatisticByUeSn and getRideRecordDetail, which identify the unit by ueSn alone.
     */
    Observable<TodayRideStatisticsResp> getTodayRideStatistics(Context context,DataSource dataSource);
    Observable<RideDayStatistic> rideDayStatistic(Context context,DataSource dataSource);
    Observable<RideDayStatistic> rideDayStatisticByUeSn(Context context,String ueSn);
    /**
     * Both a day range and a separate begin/end pair are passed as Strings, alongside the ueSn and
     * the DataSource.
     */
    Observable<RideRecordResp> getRideRecord(Context context,String ueSn, String startDay, String endDay, String begin,
                                             String end, DataSource dataSource);
    Observable<RideRecordDetailResp> getRideRecordDetail(Context context,String ueSn, String rideRecordId, String sequence);
    /**
     * Today's speed and power results use types from the po package, while the per-day speed list
     * uses a model type.
     */
    Observable<List<TodaySpeedStatistics>> getTodaySpeedStatistics(Context context, DataSource dataSource);
    Observable<List<TodayPowerStatistics>> getTodayPowerStatistics(Context context, DataSource dataSource);
    Observable<List<RideSpeedStatistic>> rideSpeedStatistic(Context context,DataSource dataSource);
    Observable<List<RideMilesStatistic>> rideMilesStatistic(Context context,DataSource dataSource);
    Observable<List<SpeedStatistics>> getDaySpeedStatistics(Context context, DataSource dataSource);
    /**
     * These three return the Realm collection type rather than List, so callers depend on Realm to
     * read them. The mileage and power queries also take a ueSn.
     */
    Observable<RealmList<MilesStatistics>> getDayMilesStatistics(Context context, String ueSn, DataSource dataSource);
    Observable<RealmList<PowerStatistics>> getDayPowerStatistics(Context context, String ueSn, DataSource dataSource);
    Observable<RealmList<UsedTimeStatistics>> getDayUsedTimeStatistics(Context context, DataSource dataSource);
    Observable<CarVersionInfoResp> getCarVersionInfo(Context context, String ccuSn);
    Observable<BaseResp> uploadCarVersion(Context context, String ueSn, UploadCarVersion uploadCarVersion);
    /**
     * Needs both the unit's ueSn and an access token; status is passed as a plain int.
     */
    Observable<BaseResp> setServiceStatus(Context context, String ueSn, String accessToken, int status);
    Observable<EbikeInfo> getEbikeInfo(Context context, String accessToken);
    // 获取汽车故障信息
    Observable<CarFaultResp> getCarFault(Context context, String ueSn);

    Observable<Order> getOrder(Context context, String accessToken);
}
