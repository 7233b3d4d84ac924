/*
 * Wraps the remote UE API from RKServerApi.getUeApi in RxJava 1 Observables. Most methods start
 * with getSessionId, which reads the stored User through RealmManager and passes its token to a
 * flatMap that sends the request. Many then turn a response state of -2 into SessionOutError, so
 * the attached RetryWhenErrorFunc or ReLoginFunc receives an error instead of data. Methods that
 * take a DataSource either fetch from the server and mirror the result into per-user Realm
 * records, or rebuild the result from those records with no network call. The work starts only
 * when the returned Observable is subscribed.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.ReLoginFunc;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.content.RetryWhenErrorFunc;
import com.dalbetia.rkserverapi.exception.SessionOutError;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.EbikeInfo;
import com.dalbetia.rkserverapi.model.MilesStatistics;
import com.dalbetia.rkserverapi.model.Order;
import com.dalbetia.rkserverapi.model.PowerStatistics;
import com.dalbetia.rkserverapi.model.RideDayStatistic;
import com.dalbetia.rkserverapi.model.RideMilesStatistic;
import com.dalbetia.rkserverapi.model.RideRecord;
import com.dalbetia.rkserverapi.model.RideSpeedStatistic;
import com.dalbetia.rkserverapi.model.SpeedStatistics;
import com.dalbetia.rkserverapi.model.UploadCarVersion;
import com.dalbetia.rkserverapi.model.UsedTimeStatistics;
import com.dalbetia.rkserverapi.po.RideDayStatisticDB;
import com.dalbetia.rkserverapi.po.RideRecordDB;
import com.dalbetia.rkserverapi.po.RideStatistics;
import com.dalbetia.rkserverapi.po.TodayPowerStatistics;
import com.dalbetia.rkserverapi.po.TodaySpeedStatistics;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.po.UserMilesStatistics;
import com.dalbetia.rkserverapi.po.UserPowerStatistics;
import com.dalbetia.rkserverapi.po.UserRideMiles;
import com.dalbetia.rkserverapi.po.UserRideRecord;
import com.dalbetia.rkserverapi.po.UserRideSpeed;
import com.dalbetia.rkserverapi.po.UserRideStatistics;
import com.dalbetia.rkserverapi.po.UserUsedTimeStatistics;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Has no fields, so each method's result depends only on its arguments and on what RealmManager
 * and RKServerApi return when the chain is subscribed. The stored User's id is the key for every
 * Realm write and read in this class.
 */
public class UeServiceImpl implements UeService {

    /**
     * Runs the Realm lookup at subscription time, not when the method is called, so each
     * subscriber reads the token again. If a retry policy resubscribes upstream, a token stored in
     * the meantime is picked up. It emits the user's token once and completes. A stored User whose
     * token is null still emits null, and only a missing User fails.
     */
    public Observable<String> getSessionId(final Context context) {
        // OnSubscribe runs on the subscribing thread unless the chain applies subscribeOn. The
        // SERVER branches further down apply it; the single-request methods do not.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                User user = RealmManager.queryUser(context);
                if (user != null) {
                    subscriber.onNext(user.getToken());
                    subscriber.onCompleted();
                } else {
                    // onError is the only terminal event on this path, with no onCompleted after
                    // it, which keeps the Observable contract of one terminal signal. Retry
                    // policies downstream see UnLoginError here.
                    subscriber.onError(new UnLoginError("用户未登录"));
                }
            }
        });
    }

    /**
     * Gets the battery detail for ueSn using the current token. The second flatMap turns a
     * response whose state is -2 into SessionOutError, so that case reaches RetryWhenErrorFunc as
     * an error. Any other state, for example 0 or 1, is emitted once as data, and a null response
     * passes through unchanged.
     */
    @Override
    public Observable<BatteryDetailResp> getBatteryDetail(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BatteryDetailResp>>() {
                    @Override
                    public Observable<BatteryDetailResp> call(String sessionId) {
                        // getUeApi is called inside the flatMap, once per token emission, so each
                        // resubscription asks RKServerApi for the API again instead of reusing one
                        // fixed at build time.
                        return RKServerApi.getUeApi(context).getBatteryDetail(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<BatteryDetailResp, Observable<BatteryDetailResp>>() {
                    @Override
                    public Observable<BatteryDetailResp> call(BatteryDetailResp response) {
                        // The null check comes first so a null body is forwarded rather than
                        // dereferenced. Only the exact value -2 is mapped; other negative states
                        // stay data.
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new RetryWhenErrorFunc(context));
    }

    /**
     * Returns ride records from the server, mirrored into the user's cached UserRideRecord, or
     * from that cache alone. Any DataSource other than SERVER or CACHE gives an Observable that
     * completes without emitting. A null dataSource throws NullPointerException at the switch, at
     * call time rather than on subscribe.
     */
    @Override
    public Observable<RideRecordResp> getRideRecord(final Context context, final String ccuSn, final String startTime, String page, String limit, String sort, DataSource dataSource) {
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .flatMap(new Func1<String, Observable<RideRecordResp>>() {
                            @Override
                            public Observable<RideRecordResp> call(String sessionId) {
                                // page, limit and sort are not declared final but are read inside
                                // the anonymous class. This compiles only while they stay
                                // effectively final, so reassigning them in this method would
                                // break the build.
                                return RKServerApi.getUeApi(context).getRideRecord(sessionId, ccuSn, startTime, page, limit, sort);
                            }
                        })
                        .flatMap(new Func1<RideRecordResp, Observable<RideRecordResp>>() {
                            // This step has no state -2 check, so every response reaches the
                            // caching step and the subscriber as data, whatever its state.
                            @Override
                            public Observable<RideRecordResp> call(RideRecordResp rideRecordResp) {
                                // The user is looked up again here instead of being reused from
                                // getSessionId, so the cache is written under whoever is stored
                                // when the response arrives.
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    // A non-empty list is converted to RideRecordDB rows and saved
                                    // under the user id. An empty or null list deletes the user's
                                    // cached records. Example: a response with 3 records saves 3
                                    // converted rows; a later response with 0 records calls
                                    // deleteUserRideRecordByUserId for the same id, so CACHE then
                                    // yields a null list.
                                    if (rideRecordResp.getList() != null && rideRecordResp.getList().size() > 0) {
                                        List<RideRecord> rideRecords = rideRecordResp.getList();
                                        if (rideRecords != null) {
                                            UserRideRecord pUserRideRecord = new UserRideRecord();
                                            pUserRideRecord.setUserId(user.getUserId());
                                            pUserRideRecord.setRideRecordDBs(ServiceTools.convertRideRecord2RideRecordDB(rideRecords));
                                            RealmManager.saveUserRideRecord(context, pUserRideRecord);
                                        }
                                    }else{
                                        RealmManager.deleteUserRideRecordByUserId(context,user.getUserId());
                                    }
                                }
                                // The server response is emitted whether or not it was cached.
                                // When no user or no user id is stored, caching is skipped and
                                // nothing signals it.
                                return Observable.just(rideRecordResp);
                            }
                        })
                        .retryWhen(new ReLoginFunc(context));
            case CACHE:
                // Reads only Realm and makes no network call. A stored user with a non-empty id
                // always gets exactly one RideRecordResp followed by completion. Its list holds
                // the converted cached records, and every other field keeps what a new
                // RideRecordResp holds.
                return Observable.create(new Observable.OnSubscribe<RideRecordResp>() {
                    @Override
                    public void call(Subscriber<? super RideRecordResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserRideRecord pUserRideRecord = RealmManager.queryUserRideRecord(context, user.getUserId());
                            RideRecordResp response = new RideRecordResp();
                            if (pUserRideRecord != null && pUserRideRecord.getRideRecordDBs() != null) {
                                RealmList<RideRecordDB> rideRecordDBList = pUserRideRecord.getRideRecordDBs();
                                if (rideRecordDBList != null) {
                                    List<RideRecord> rideRecords = ServiceTools.convertRideRecordDB2RideRecord(rideRecordDBList);
                                    response.setList(rideRecords);
                                }
                            }else{
                                // With no stored record, the list is set to null explicitly.
                                // Callers can tell "nothing cached" (null) from a cached record,
                                // which yields whatever the conversion returns.
                                response.setList(null);
                            }
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            // Covers DataSource constants other than SERVER and CACHE. Subscribers get only
            // onCompleted, with no value and no error.
            default:
                return Observable.empty();
        }
    }

    /**
     * Gets ride record detail for one UE between startTime and endTime. Both are passed to the API
     * as raw strings, with no parsing or ordering check here. It uses the same -2 to
     * SessionOutError mapping as getBatteryDetail, but recovers through ReLoginFunc and caches
     * nothing.
     */
    @Override
    public Observable<RideRecordDetailResp> getRideRecordDetail(final Context context, final String ueSn,
                                                                final String startTime, final String endTime) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<RideRecordDetailResp>>() {
                    @Override
                    public Observable<RideRecordDetailResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getRideRecordDetail(sessionId, ueSn, startTime, endTime);
                    }
                })
                .flatMap(new Func1<RideRecordDetailResp, Observable<RideRecordDetailResp>>() {
                    @Override
                    public Observable<RideRecordDetailResp> call(RideRecordDetailResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * 当天骑行统计
     */
    @Override
    public Observable<RideDayStatistic> rideDayStatistic(final Context context, DataSource dataSource) {
        // SERVER fetches the statistic and mirrors it into one RideDayStatisticDB row for the
        // user. CACHE rebuilds a RideDayStatistic from that row. Other values complete empty, and
        // a null dataSource throws at the switch.
        switch (dataSource) {
            case SERVER:
                // subscribeOn(io) moves getSessionId's Realm query to an io thread. Each
                // observeOn(io) hands the next step to an io worker, so the request, the Realm
                // write and the emission to the subscriber all run off the calling thread. Callers
                // that touch views must switch to their own UI scheduler.
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<RideDayStatistic>>() {
                            @Override
                            public Observable<RideDayStatistic> call(String sessionId) {
                                return RKServerApi.getUeApi(context).rideDayStatistic(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<RideDayStatistic, Observable<RideDayStatistic>>() {
                            @Override
                            public Observable<RideDayStatistic> call(RideDayStatistic rideDayStatistic) {
                                // Only three fields are copied into the stored row: total miles,
                                // total time and average speed. Any other field of
                                // RideDayStatistic is not cached and comes back unset from CACHE.
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())&&rideDayStatistic!=null) {
                                    RideDayStatisticDB rideDayStatisticDB = new RideDayStatisticDB();
                                    rideDayStatisticDB.setUserId(user.getUserId());
                                    rideDayStatisticDB.setDayTotalMiles(rideDayStatistic.getDayTotalMiles());
                                    rideDayStatisticDB.setDayTotalTime(rideDayStatistic.getDayTotalTime());
                                    rideDayStatisticDB.setDayAverageSpeed(rideDayStatistic.getDayAverageSpeed());
                                    RealmManager.saveRideDayStatistic(context, rideDayStatisticDB);
                                }else if (user != null) {
                                    RealmManager.deleteRideDayStatistic(context,user.getUserId());

                                }
                                // The server value is emitted even when it is null; RxJava 1
                                // allows a null item in just.
                                return Observable.just(rideDayStatistic);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                // Emits one RideDayStatistic built from the cached row, or null when no row is
                // stored, and then completes. Only a missing user or an empty user id gives
                // UnLoginError.
                return Observable.create(new Observable.OnSubscribe<RideDayStatistic>() {
                    @Override
                    public void call(Subscriber<? super RideDayStatistic> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            RideDayStatisticDB rideDayStatisticDB = RealmManager.queryRideDayStatistic(context, user.getUserId());
                            RideDayStatistic rideDayStatistic =null;
                            if (rideDayStatisticDB != null) {
                                // A new model object is filled field by field, so callers never
                                // receive the RideDayStatisticDB object itself.
                                rideDayStatistic = new RideDayStatistic();
                                rideDayStatistic.setDayTotalMiles(rideDayStatisticDB.getDayTotalMiles());
                                rideDayStatistic.setDayTotalTime(rideDayStatisticDB.getDayTotalTime());
                                rideDayStatistic.setDayAverageSpeed(rideDayStatisticDB.getDayAverageSpeed());
                            }
                            subscriber.onNext(rideDayStatistic);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * Gets the day statistic for one ccuSn with no caching and no -2 mapping. The response is
     * always emitted as data, and only errors from getSessionId or the request reach ReLoginFunc.
     * No scheduler is applied, so threading is up to the caller.
     */
    @Override
    public Observable<RideDayStatistic> rideDayStatisticByUeSn(final Context context, final String ccuSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<RideDayStatistic>>() {
                    @Override
                    public Observable<RideDayStatistic> call(String sessionId) {
                        return RKServerApi.getUeApi(context).rideDayStatisticByUeSn(sessionId, ccuSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * 里程统计，N条数据
     */
    @Override
    public Observable<List<RideMilesStatistic>> rideMilesStatistic(final Context context, DataSource dataSource) {
        // SERVER saves a non-empty server list as the user's UserRideMiles and deletes that entry
        // when the list is null or empty. CACHE converts the stored list back. Example: 7 entries
        // become 7 converted rows under the user id; a later empty list removes them, so CACHE
        // then emits null.
        switch (dataSource) {
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<RideMilesStatistic>>>() {
                            @Override
                            public Observable<List<RideMilesStatistic>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).rideMilesStatistic(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<RideMilesStatistic>, Observable<List<RideMilesStatistic>>>() {
                            @Override
                            public Observable<List<RideMilesStatistic>> call(List<RideMilesStatistic> rideMilesStatisticList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (rideMilesStatisticList != null&&rideMilesStatisticList.size()>0) {
                                        UserRideMiles mUserRideMiles = new UserRideMiles();
                                        mUserRideMiles.setUserId(user.getUserId());
                                        mUserRideMiles.setRideMilesDBList(ServiceTools.convertRideMiles2RideMilesDB(rideMilesStatisticList));
                                        RealmManager.saveUserRideMiles(context, mUserRideMiles);
                                    } else {
                                        RealmManager.deleteUserRideMilesByUserId(context,user.getUserId());
                                    }
                                }
                                // The list is emitted as received, so a null list from the server
                                // also reaches the subscriber as a null item after the cache
                                // delete.
                                return Observable.just(rideMilesStatisticList);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<List<RideMilesStatistic>>() {
                    @Override
                    public void call(Subscriber<? super List<RideMilesStatistic>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserRideMiles mUserRideMiles = RealmManager.queryUserRideMiles(context, user.getUserId());
                            // CACHE emits null when no UserRideMiles is stored or its list is
                            // null. Otherwise it emits the list converted by ServiceTools, then
                            // completes.
                            List<RideMilesStatistic> rideMilesStatisticList = (mUserRideMiles == null || mUserRideMiles.getRideMilesDBList() == null) ? null : ServiceTools.convertRideMilesDB2RideMiles(mUserRideMiles.getRideMilesDBList());
                            subscriber.onNext(rideMilesStatisticList);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * 速度统计，N条数据
     */
    @Override
    public Observable<List<RideSpeedStatistic>> rideSpeedStatistic(final Context context, DataSource dataSource) {
        // Uses the same save-or-delete scheme as rideMilesStatistic, applied to UserRideSpeed. The
        // delete call deleteUserRideSpeedByUeSn receives the user id. CACHE emits null or the
        // converted stored list, then completes.
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<RideSpeedStatistic>>>() {
                            @Override
                            public Observable<List<RideSpeedStatistic>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).rideSpeedStatistic(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<RideSpeedStatistic>, Observable<List<RideSpeedStatistic>>>() {
                            @Override
                            public Observable<List<RideSpeedStatistic>> call(List<RideSpeedStatistic> rideSpeedStatisticList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (rideSpeedStatisticList != null&&rideSpeedStatisticList.size()>0) {
                                        UserRideSpeed mUserRideSpeed = new UserRideSpeed();
                                        mUserRideSpeed.setUserId(user.getUserId());
                                        mUserRideSpeed.setRideSpeedDBList(ServiceTools.convertRideSpeed2RideSpeedDB(rideSpeedStatisticList));
                                        RealmManager.saveUserRideSpeed(context, mUserRideSpeed);
                                    }else{
                                        // The argument here is user.getUserId(), matching the key
                                        // used by saveUserRideSpeed above and by
                                        // queryUserRideSpeed in the CACHE branch.
                                        RealmManager.deleteUserRideSpeedByUeSn(context,user.getUserId());
                                    }
                                }
                                return Observable.just(rideSpeedStatisticList);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<List<RideSpeedStatistic>>() {
                    @Override
                    public void call(Subscriber<? super List<RideSpeedStatistic>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserRideSpeed mUserRideSpeed = RealmManager.queryUserRideSpeed(context, user.getUserId());
                            List<RideSpeedStatistic> rideSpeedStatisticList = (mUserRideSpeed == null || mUserRideSpeed.getRideSpeedDBList() == null) ? null : ServiceTools.convertRideSpeedDB2RideSpeed(mUserRideSpeed.getRideSpeedDBList());

                            subscriber.onNext(rideSpeedStatisticList);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * 获取授权码
     */
    @Override
    public Observable<AuthCodeResp> getAuthorizeCode(final Context context, final String ueSn) {
        // Sends getAuthorizeCode for ueSn and emits the AuthCodeResp exactly as returned. There is
        // no state check and no caching, and errors from the token lookup or the request go to
        // ReLoginFunc.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<AuthCodeResp>>() {
                    @Override
                    public Observable<AuthCodeResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getAuthorizeCode(sessionId, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Sends the deleteUe request for ueSn. No local Realm data is touched here, so statistics
     * cached for the user stay until another SERVER call saves or deletes them. A -2 state becomes
     * SessionOutError before ReLoginFunc.
     */
    @Override
    public Observable<BaseResp> deleteUe(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).deleteUe(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResponse) {
                        if (baseResponse != null && baseResponse.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(baseResponse);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * serviceStatus is read inside the anonymous class without being final, which compiles because
     * it is never reassigned. No range check is done here; whatever int is passed goes to the API
     * with ueSn and imei, and -2 responses map to SessionOutError.
     */
    @Override
    public Observable<BaseResp> setServiceStatus(final Context context, final String ueSn,
                                                                           final String imei, int serviceStatus) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).setServiceStatus(sessionId, ueSn, imei, serviceStatus);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Serializes uploadCarVersion with a new Gson instance inside the flatMap, at request time
     * rather than call time. Changes made to the object before subscription, or before a retry
     * resubscribes, are included in what is sent. A null object is serialized by Gson as the
     * string null.
     */
    @Override
    public Observable<BaseResp> uploadCarVersion(final Context context, final String ueSn, final UploadCarVersion uploadCarVersion) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {

                        return RKServerApi.getUeApi(context).uploadCarVersion(sessionId, ueSn, new Gson().toJson(uploadCarVersion));
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }


    /**
     * Gets fault data for ueSn. A state of -2 becomes SessionOutError and any other response,
     * including null, is emitted once. Recovery goes through ReLoginFunc.
     */
    @Override
    public Observable<CarFaultResp> getCarFault(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<CarFaultResp>>() {
                    @Override
                    public Observable<CarFaultResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getCarFault(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<CarFaultResp, Observable<CarFaultResp>>() {
                    @Override
                    public Observable<CarFaultResp> call(CarFaultResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Uses the same -2 mapping as getCarFault. Like getBatteryDetail, it recovers through
     * RetryWhenErrorFunc instead of ReLoginFunc, so session errors here follow that policy.
     */
    @Override
    public Observable<CarInfoResp> getCarInfo(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<CarInfoResp>>() {
                    @Override
                    public Observable<CarInfoResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getCarInfo(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<CarInfoResp, Observable<CarInfoResp>>() {
                    @Override
                    public Observable<CarInfoResp> call(CarInfoResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new RetryWhenErrorFunc(context));
    }

    /**
     * ueSn is not declared final but is used in the inner class. It must stay effectively final
     * for this to compile. Responses with state -2 become SessionOutError before ReLoginFunc.
     */
    @Override
    public Observable<CarVersionInfoResp> getCarVersionInfo(final Context context, String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<CarVersionInfoResp>>() {
                    @Override
                    public Observable<CarVersionInfoResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getCarVersionInfo(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<CarVersionInfoResp, Observable<CarVersionInfoResp>>() {
                    @Override
                    public Observable<CarVersionInfoResp> call(CarVersionInfoResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Gets data unit information for ueSn with the same -2 to SessionOutError mapping and
     * ReLoginFunc recovery as getCarVersionInfo. Nothing is cached.
     */
    @Override
    public Observable<DataUnitInfoResp> getDataUnitInfo(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<DataUnitInfoResp>>() {
                    @Override
                    public Observable<DataUnitInfoResp> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getDataUnitInfo(sessionId, ueSn);
                    }
                })
                .flatMap(new Func1<DataUnitInfoResp, Observable<DataUnitInfoResp>>() {
                    @Override
                    public Observable<DataUnitInfoResp> call(DataUnitInfoResp response) {
                        if (response != null && response.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(response);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }


    /**
     * The only request here that takes sessionId from the caller instead of calling getSessionId.
     * It also has no retry policy, so the token is sent as given and failures go straight to the
     * subscriber. The filter map is built when this method is called, not on subscribe. page and
     * limit are always passed.
     */
    @Override
    public Observable<GetEbikesResp> getEbikes(final Context context, final String sessionId,
                                               String ccuSn, final String mileage, final String serviceTime,
                                               final Boolean fault, final Boolean onLine, String page, String limit) {

        Map<String, String> parmMap = new HashMap<>();
        // Filters are added only when set: empty or null strings and null Booleans are left out.
        // Example: ccuSn "", mileage "10", serviceTime null, fault false, onLine null gives the
        // map {mileage=10, fault=false}.
        if (!TextUtils.isEmpty(ccuSn)) {
            parmMap.put("ccuSn", ccuSn);
        }
        if (!TextUtils.isEmpty(mileage)) {
            parmMap.put("mileage", mileage);
        }
        if (!TextUtils.isEmpty(serviceTime)) {
            parmMap.put("serviceTime", serviceTime);
        }
        if (fault != null) {
            // String.valueOf turns the Boolean into "true" or "false". A Boolean.FALSE filter is
            // still sent, unlike a null one.
            parmMap.put("fault", String.valueOf(fault));
        }
        if (onLine != null) {
            parmMap.put("onLine", String.valueOf(onLine));
        }

        return RKServerApi.getUeApi(context).getEbikes(sessionId, parmMap, page, limit);
    }

    /**
     * Calls the addEbike endpoint. addModel goes into the parameter map only when non-empty, so
     * null or "" sends an empty map. The raw Response<ResponseBody> is returned, so the caller
     * reads the HTTP status and body itself, and no -2 mapping applies.
     */
    @Override
    public Observable<Response<ResponseBody>> bindUe(final Context context, final String ueSn, final String addModel) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        Map<String, String> parmMap = new HashMap<>();
                        if (!TextUtils.isEmpty(addModel)) {
                            parmMap.put("addModel", addModel);
                        }
                        return RKServerApi.getUeApi(context).addEbike(sessionId, ueSn, parmMap);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Builds the parameter map the same way as bindUe but targets addUserEbike. The map is rebuilt
     * inside the flatMap on every subscription, including retries from ReLoginFunc.
     */
    @Override
    public Observable<Response<ResponseBody>> addUserEbike(final Context context, final String ueSn, final String addModel) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        Map<String, String> parmMap = new HashMap<>();
                        if (!TextUtils.isEmpty(addModel)) {
                            parmMap.put("addModel", addModel);
                        }
                        return RKServerApi.getUeApi(context).addUserEbike(sessionId, ueSn, parmMap);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Sends clearOtherUser for ueSn and returns the raw HTTP response. The caller interprets the
     * status and body, since nothing is checked or cached here.
     */
    @Override
    public Observable<Response<ResponseBody>> clearOtherUser(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).clearOtherUser(sessionId, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }


    /**
     * SERVER stores six fields of the response in a RideStatistics nested in the user's
     * UserRideStatistics: day and overall miles, power and time. A null response deletes that
     * entry instead. The response is emitted unchanged, and there is no -2 mapping.
     */
    @Override
    public Observable<TodayRideStatisticsResp> getTodayRideStatistics(final Context context, DataSource dataSource) {
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<TodayRideStatisticsResp>>() {
                            @Override
                            public Observable<TodayRideStatisticsResp> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getTodayRideStatistics(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<TodayRideStatisticsResp, Observable<TodayRideStatisticsResp>>() {
                            @Override
                            public Observable<TodayRideStatisticsResp> call(TodayRideStatisticsResp todayRideStatisticsResp) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (todayRideStatisticsResp != null) {
                                        UserRideStatistics mUserRideStatistics = new UserRideStatistics();
                                        mUserRideStatistics.setUserId(user.getUserId());
                                        RideStatistics rideStatistics = new RideStatistics();
                                        rideStatistics.setDayTotalMiles(todayRideStatisticsResp.getDayTotalMiles());
                                        rideStatistics.setDayTotalPower(todayRideStatisticsResp.getDayTotalPower());
                                        rideStatistics.setDayTotalTime(todayRideStatisticsResp.getDayTotalTime());
                                        rideStatistics.setTotalMiles(todayRideStatisticsResp.getTotalMiles());
                                        rideStatistics.setTotalPower(todayRideStatisticsResp.getTotalPower());
                                        rideStatistics.setTotalTime(todayRideStatisticsResp.getTotalTime());
                                        mUserRideStatistics.setRideStatistics(rideStatistics);
                                        RealmManager.saveUserRideStatistics(context, mUserRideStatistics);
                                    }else{
                                        RealmManager.deleteUserRideStatistics(context,user.getUserId());
                                    }
                                }
                                return Observable.just(todayRideStatisticsResp);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<TodayRideStatisticsResp>() {
                    @Override
                    public void call(Subscriber<? super TodayRideStatisticsResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserRideStatistics mUserRideStatistics = RealmManager.queryUserRideStatistics(context, user.getUserId());
                            // A missing UserRideStatistics and one without a nested RideStatistics
                            // are treated the same way.
                            RideStatistics rideStatistics = mUserRideStatistics == null ? null : mUserRideStatistics.getRideStatistics();
                            // Emits only when stored RideStatistics exist for the user, and
                            // completes either way.
                            if (rideStatistics != null) {
                                // Copies the six stored fields back into a new response. Any other
                                // field of TodayRideStatisticsResp keeps what a new instance
                                // holds, since only these six are cached.
                                TodayRideStatisticsResp response = new TodayRideStatisticsResp();
                                response.setDayTotalMiles(rideStatistics.getDayTotalMiles());
                                response.setDayTotalPower(rideStatistics.getDayTotalPower());
                                response.setDayTotalTime(rideStatistics.getDayTotalTime());
                                response.setTotalMiles(rideStatistics.getTotalMiles());
                                response.setTotalPower(rideStatistics.getTotalPower());
                                response.setTotalTime(rideStatistics.getTotalTime());
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * SERVER emits the server list unchanged and writes nothing to Realm. For a stored user with
     * an id, CACHE does not read Realm and emits a single null before completing, so CACHE callers
     * always receive null for this statistic.
     */
    @Override
    public Observable<List<TodayPowerStatistics>> getTodayPowerStatistics(final Context context, DataSource dataSource) {

        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<TodayPowerStatistics>>>() {
                            @Override
                            public Observable<List<TodayPowerStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getTodayPowerStatistics(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<TodayPowerStatistics>, Observable<List<TodayPowerStatistics>>>() {

                            @Override
                            public Observable<List<TodayPowerStatistics>> call(List<TodayPowerStatistics> todayPowerStatisticsList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                }
                                return Observable.just(todayPowerStatisticsList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<List<TodayPowerStatistics>>() {
                    @Override
                    public void call(Subscriber<? super List<TodayPowerStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();

                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }

    }

    /**
     * Has the same shape as getTodayPowerStatistics for speed: SERVER passes the list through with
     * no Realm write, and CACHE emits null for a logged-in user and completes. Threading and retry
     * follow the other SERVER chains.
     */
    @Override
    public Observable<List<TodaySpeedStatistics>> getTodaySpeedStatistics(final Context context, DataSource dataSource) {

        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<TodaySpeedStatistics>>>() {
                            @Override
                            public Observable<List<TodaySpeedStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getTodaySpeedStatistics(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<TodaySpeedStatistics>, Observable<List<TodaySpeedStatistics>>>() {

                            @Override
                            public Observable<List<TodaySpeedStatistics>> call(List<TodaySpeedStatistics> todaySpeedStatisticsList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                }
                                return Observable.just(todaySpeedStatisticsList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<List<TodaySpeedStatistics>>() {
                    @Override
                    public void call(Subscriber<? super List<TodaySpeedStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }

    }

    /**
     * ccuSn chooses the UE on the server but is not part of the cache key. The list is stored
     * under the user id only, and CACHE looks it up by user id and ignores ccuSn. A non-null list
     * is saved even when empty; only null deletes. The RealmList is stored and emitted without a
     * ServiceTools conversion.
     */
    @Override
    public Observable<RealmList<PowerStatistics>> getDayPowerStatistics(final Context context, final String ccuSn, DataSource dataSource) {
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<RealmList<PowerStatistics>>>() {
                            @Override
                            public Observable<RealmList<PowerStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getDayPowerStatistics(sessionId, ccuSn);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<RealmList<PowerStatistics>, Observable<RealmList<PowerStatistics>>>() {

                            @Override
                            public Observable<RealmList<PowerStatistics>> call(RealmList<PowerStatistics> powerStatisticsList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (powerStatisticsList != null) {
                                        UserPowerStatistics mUserPowerStatistics = new UserPowerStatistics();
                                        mUserPowerStatistics.setUserId(user.getUserId());
                                        mUserPowerStatistics.setmPowerStatistics(powerStatisticsList);
                                        RealmManager.saveUserPowerStatistics(context, mUserPowerStatistics);
                                    } else {
                                        RealmManager.deleteUserPowerStatistics(context, user.getUserId());
                                    }
                                }
                                return Observable.just(powerStatisticsList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<RealmList<PowerStatistics>>() {
                    @Override
                    public void call(Subscriber<? super RealmList<PowerStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserPowerStatistics mUserPowerStatistics = RealmManager.queryUserPowerStatistics(context, user.getUserId());
                            // Emits the list held by the stored record, not a copy made here, or
                            // null when nothing is stored.
                            subscriber.onNext(mUserPowerStatistics==null?null:mUserPowerStatistics.getmPowerStatistics());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * Works like getDayPowerStatistics for mileage. The user id alone keys UserMilesStatistics, an
     * empty non-null list is saved, a null one deletes the entry, and CACHE ignores ccuSn.
     */
    @Override
    public Observable<RealmList<MilesStatistics>> getDayMilesStatistics(final Context context, final String ccuSn, DataSource dataSource) {
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<RealmList<MilesStatistics>>>() {
                            @Override
                            public Observable<RealmList<MilesStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getDayMilesStatistics(sessionId, ccuSn);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<RealmList<MilesStatistics>, Observable<RealmList<MilesStatistics>>>() {

                            @Override
                            public Observable<RealmList<MilesStatistics>> call(RealmList<MilesStatistics> milesStatisticsesList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (milesStatisticsesList != null) {
                                        UserMilesStatistics mUserMilesStatistics = new UserMilesStatistics();
                                        mUserMilesStatistics.setUserId(user.getUserId());
                                        mUserMilesStatistics.setmMilesStatistics(milesStatisticsesList);
                                        RealmManager.saveUserMilesStatistics(context, mUserMilesStatistics);
                                    } else {
                                        RealmManager.deleteUserMilesStatistics(context, user.getUserId());
                                    }
                                }
                                return Observable.just(milesStatisticsesList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<RealmList<MilesStatistics>>() {
                    @Override
                    public void call(Subscriber<? super RealmList<MilesStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserMilesStatistics mUserMilesStatistics = RealmManager.queryUserMilesStatistics(context, user.getUserId());
                            // Emits the stored record's RealmList directly, or null when the user
                            // has no UserMilesStatistics.
                            subscriber.onNext(mUserMilesStatistics==null?null:mUserMilesStatistics.getmMilesStatistics());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * SERVER emits the server list unchanged with no Realm write. For a stored user with an id,
     * CACHE emits null without reading Realm and then completes.
     */
    @Override
    public Observable<List<SpeedStatistics>> getDaySpeedStatistics(final Context context, DataSource dataSource) {
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<List<SpeedStatistics>>>() {
                            @Override
                            public Observable<List<SpeedStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getDaySpeedStatistics(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<List<SpeedStatistics>, Observable<List<SpeedStatistics>>>() {

                            @Override
                            public Observable<List<SpeedStatistics>> call(List<SpeedStatistics> speedStatisticsesList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                }
                                return Observable.just(speedStatisticsesList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<List<SpeedStatistics>>() {
                    @Override
                    public void call(Subscriber<? super List<SpeedStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();

                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * Takes no UE argument; the server list applies to the whole session. A non-null list, even an
     * empty one, is saved as the user's UserUsedTimeStatistics, and null deletes it. CACHE emits
     * the stored list or null.
     */
    @Override
    public Observable<RealmList<UsedTimeStatistics>> getDayUsedTimeStatistics(final Context context, DataSource dataSource) {
        switch (dataSource){
            case SERVER:
                return getSessionId(context)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<String, Observable<RealmList<UsedTimeStatistics>>>() {
                            @Override
                            public Observable<RealmList<UsedTimeStatistics>> call(String sessionId) {
                                return RKServerApi.getUeApi(context).getDayUsedTimeStatistics(sessionId);
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<RealmList<UsedTimeStatistics>, Observable<RealmList<UsedTimeStatistics>>>() {

                            @Override
                            public Observable<RealmList<UsedTimeStatistics>> call(RealmList<UsedTimeStatistics> usedTimeStatisticsList) {
                                User user = RealmManager.queryUser(context);
                                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                                    if (usedTimeStatisticsList != null) {
                                        UserUsedTimeStatistics mUserUsedTimeStatistics = new UserUsedTimeStatistics();
                                        mUserUsedTimeStatistics.setUserId(user.getUserId());
                                        mUserUsedTimeStatistics.setmUsedTimeStatistics(usedTimeStatisticsList);
                                        RealmManager.saveUserUsedTimeStatistics(context, mUserUsedTimeStatistics);
                                    } else {
                                        RealmManager.deleteUserUsedTimeStatistics(context, user.getUserId());
                                    }
                                }
                                return Observable.just(usedTimeStatisticsList);
                            }
                        }).observeOn(Schedulers.io())
                        .retryWhen(new RetryWhenErrorFunc(context));
            case CACHE:
                return Observable.create(new Observable.OnSubscribe<RealmList<UsedTimeStatistics>>() {
                    @Override
                    public void call(Subscriber<? super RealmList<UsedTimeStatistics>> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                            UserUsedTimeStatistics mUserUsedTimeStatistics = RealmManager.queryUserUsedTimeStatistics(context, user.getUserId());
                            subscriber.onNext(mUserUsedTimeStatistics==null?null:mUserUsedTimeStatistics.getmUsedTimeStatistics());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            default:
                return Observable.empty();
        }
    }

    /**
     * Gets the order for orderId and emits the Order as returned. There is no state check and no
     * caching; token and request errors go to ReLoginFunc.
     */
    @Override
    public Observable<Order> getOrder(final Context context, final String orderId) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Order>>() {
                    @Override
                    public Observable<Order> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getOrder(sessionId, orderId);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * The parameter s is the session token from getSessionId. The command result comes back as the
     * raw HTTP response, and the caller judges success from its status and body.
     */
    @Override
    public Observable<Response<ResponseBody>> restartUe(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String s) {
                        return RKServerApi.getUeApi(context).restartUe(s, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Sends poweron for ueSn and returns the raw HTTP response. There is no response check here,
     * so a failed status reaches the subscriber as a normal item, not as an error.
     */
    @Override
    public Observable<Response<ResponseBody>> poweron(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).poweron(sessionId, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Mirrors poweron for poweroff. The token arrives as s, and the raw response goes to the
     * caller unchanged.
     */
    @Override
    public Observable<Response<ResponseBody>> poweroff(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String s) {
                        return RKServerApi.getUeApi(context).poweroff(s, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Sends search for ueSn and returns the raw HTTP response. Like the other commands, only
     * errors from the token lookup or the request itself reach ReLoginFunc.
     */
    @Override
    public Observable<Response<ResponseBody>> search(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).search(sessionId, ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Sends openbox for ueSn with the session token and returns the raw HTTP response for the
     * caller to interpret.
     */
    @Override
    public Observable<Response<ResponseBody>> openbox(final Context context, final String ueSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).openbox(sessionId,ueSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * orderId, ueSn and safeCode are forwarded to replaceEbike without checks. Empty or null
     * values are sent as given, and the raw response is returned.
     */
    @Override
    public Observable<Response<ResponseBody>> replaceEbike(final Context context, final String orderId, final String ueSn,
                                                           final String safeCode) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).replaceEbike(sessionId,orderId,ueSn,safeCode);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * Forwards orderId and safeCode to endEbike unchanged, with no ueSn. The raw HTTP response is
     * returned, and errors go to ReLoginFunc.
     */
    @Override
    public Observable<Response<ResponseBody>> endEbike(final Context context, final String orderId,
                                                       final String safeCode) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUeApi(context).endEbike(sessionId,orderId,safeCode);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    /**
     * The bike is identified by ebikeSn, passed unchanged. The EbikeInfo is emitted as the API
     * returns it, with no caching or state check.
     */
    @Override
    public Observable<EbikeInfo> getEbikeInfo(final Context context, final String ebikeSn) {
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<EbikeInfo>>() {
                    @Override
                    public Observable<EbikeInfo> call(String sessionId) {
                        return RKServerApi.getUeApi(context).getEbikeInfo(sessionId,ebikeSn);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }
}
