/*
 * Wraps the user, account and store calls of the API returned by RKServerApi.getUserApi in RxJava
 * Observables, keeping a local Realm copy of the logged-in User and some lists in step with server
 * answers. Calls that need a session start from getSessionId, which reads the stored User's token.
 * They flatMap that token into the HTTP call and end with retryWhen(new ReLoginFunc(context)).
 * Several also map response state -2 to SessionOutError and, on state 0, write the result to
 * RealmManager. Methods taking a DataSource choose between that server chain and an Observable
 * built only from Realm. The login methods decode the returned token's payload into a new User and
 * save it, and that stored User is what getSessionId later reads.
 */
package com.dalbetia.rkserverapi.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.GsonTools;
import com.dalbetia.rkserverapi.common.PartMapUtils;
import com.dalbetia.rkserverapi.content.ReLoginFunc;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.exception.InactiveError;
import com.dalbetia.rkserverapi.exception.SessionOutError;
import com.dalbetia.rkserverapi.exception.UnLoginError;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.model.HeadImgData;
import com.dalbetia.rkserverapi.model.MsgBean;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.po.UserMsgList;
import com.dalbetia.rkserverapi.po.UserUeList;
import com.dalbetia.rkserverapi.resp.AppUpdateResp;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.GetEbikeStoresResp;
import com.dalbetia.rkserverapi.resp.GetEbikeUsersResp;
import com.dalbetia.rkserverapi.resp.MsgResp;
import com.dalbetia.rkserverapi.resp.TokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.dalbetia.rkserverapi.resp.UpdateHeadResp;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds no fields. All shared state lives in RealmManager, that is, the stored User, its token and
 * the cached UE and message lists, which these methods read and update.
 */
public class UserServiceImpl implements UserService {

    /**
     * Emits whatever RealmManager.queryUser returns, which may be null when no User is stored,
     * then completes. Unlike getSessionId, it never signals UnLoginError.
     */
    @Override
    public Observable<User> getLoginUser(final Context context) {
        // Observable.create defers the Realm query until subscription, so each subscriber sees the
        // stored User as it is at that moment, on the thread it subscribes on.
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> subscriber) {
                subscriber.onNext(RealmManager.queryUser(context));
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Starts every authenticated chain in this class by emitting the stored User's token as the
     * session id, or failing with UnLoginError when no User is stored. The query runs on
     * subscription, so a resubscription caused by retryWhen reads the token again and picks up one
     * saved in between.
     */
    public Observable<String> getSessionId(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                User user = RealmManager.queryUser(context);
                if (user != null) {
                    subscriber.onNext(user.getToken());
                    subscriber.onCompleted();
                } else {
                    // No item is emitted here, so the flatMap steps after getSessionId never run;
                    // the error goes straight to the chain's retryWhen handler.
                    subscriber.onError(new UnLoginError("用户未登录"));
                }
            }
        });
    }

    /**
     * Plain pass-through with no session, no state check and no retry; the caller receives the raw
     * BaseResp and must interpret its state itself.
     */
    @Override
    public Observable<BaseResp> findPassword(Context context, String phoneNumber, String veriCode, String newPassword) {
        return RKServerApi.getUserApi(context).findPassword(phoneNumber, veriCode, newPassword);
    }

    /**
     * Also unauthenticated; phoneNumber and type are forwarded to the server as given.
     */
    @Override
    public Observable<BaseResp> getVeriCode(Context context, String phoneNumber, String type) {
        return RKServerApi.getUserApi(context).getVeriCode(phoneNumber, type);
    }

    /**
     * Unauthenticated pass-through; nothing is stored locally here, a User is saved only by the
     * login methods further down.
     */
    @Override
    public Observable<BaseResp> register(Context context, String phoneNumber, String password, String veriCode) {
        return RKServerApi.getUserApi(context).register(phoneNumber, password, veriCode);
    }

    /**
     * Changes the password under the current session. On state 0, the new password argument is
     * written to the stored User so the local credentials match what the server now holds.
     */
    @Override
    public Observable<BaseResp> changePassword(final Context context, String oldpassword, final String password) {
        // retryWhen is the last operator, so it sees errors from every earlier step: UnLoginError
        // from getSessionId, network errors from the call, and SessionOutError raised below. If
        // the Observable returned by ReLoginFunc emits, the whole chain is resubscribed from
        // getSessionId.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).changePassword(sessionId, oldpassword, password);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResp) {
                        // State -2 is turned into SessionOutError so that retryWhen can react to
                        // it. Every other state, and a null response, is passed on to the
                        // subscriber unchanged.
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        } else if (baseResp != null && baseResp.getState() == 0) {
                            // Only state 0 touches the cache, and it stores the password argument
                            // rather than anything taken from the response.
                            RealmManager.updateUserPwd(context, password);
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<UserInfo> getUserDetail(final Context context, DataSource dataSource) {
        // SERVER fetches details with the session, CACHE only checks that a User is stored, and
        // any other value returns an empty Observable. A null dataSource throws
        // NullPointerException at the switch itself, before any Observable exists.
        switch (dataSource) {
            case SERVER: {
                return getSessionId(context)
                        .flatMap(new Func1<String, Observable<UserInfo>>() {
                            @Override
                            public Observable<UserInfo> call(String sessionId) {
                                return RKServerApi.getUserApi(context).getUserDetail(sessionId);
                            }
                        })
                        .flatMap(new Func1<UserInfo, Observable<UserInfo>>() {
                            @Override
                            public Observable<UserInfo> call(UserInfo userInfo) {
                                // Passes the UserInfo through unchanged. There is no state check
                                // in this chain, so no SessionOutError is raised here; only
                                // transport errors and UnLoginError reach retryWhen.
                                return Observable.just(userInfo);
                            }
                        })
                        .retryWhen(new ReLoginFunc(context));
            }

            case CACHE: {
                // When a User is stored, the subscriber receives a single null item followed by
                // completion; otherwise it receives UnLoginError.
                return Observable.create(new Observable.OnSubscribe<UserInfo>() {
                    @Override
                    public void call(Subscriber<? super UserInfo> subscriber) {
                        if (RealmManager.queryUser(context) != null) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            }
            default:
                // Completes immediately with no items, so subscribers get only onCompleted.
                return Observable.empty();
        }
    }

    @Override
    public Observable<UeListResp> getUEList(final Context context, final int pageNo, final int pageCount, DataSource dataSource) {
        // pageNo and pageCount are forwarded unchanged. The SERVER branch refreshes the cached
        // list and the CACHE branch rebuilds a UeListResp from it, so both branches emit the same
        // response type.
        switch (dataSource) {
            case SERVER: {
                return getSessionId(context)
                        .flatMap(new Func1<String, Observable<UeListResp>>() {
                            @Override
                            public Observable<UeListResp> call(String sessionId) {
                                return RKServerApi.getUserApi(context).getUEList(sessionId, pageNo, pageCount);
                            }
                        })
                        .flatMap(new Func1<UeListResp, Observable<UeListResp>>() {
                            @Override
                            public Observable<UeListResp> call(UeListResp ueListResp) {
                                // Same -2 to SessionOutError mapping as the other server chains,
                                // which lets ReLoginFunc decide on a retry.
                                if (ueListResp != null && ueListResp.getState() == -2) {
                                    return Observable.error(new SessionOutError());
                                } else if (ueListResp != null && ueListResp.getState() == 0) {
                                    // A non-empty data5 list is saved under the current user's id;
                                    // a null or empty one deletes the cached list. For example, an
                                    // empty page 2 deletes the cache even if page 1 had items.
                                    if (ueListResp.getData5() != null && ueListResp.getData5().size() > 0) {
                                        User user = RealmManager.queryUser(context);
                                        UserUeList userUeList = new UserUeList();
                                        // The userId comes from the stored User looked up at this
                                        // moment, not from the response.
                                        userUeList.setUserId(user.getUserId());
                                        userUeList.setUeInfoList(ueListResp.getData5());
                                        RealmManager.saveUserUeList(context, userUeList);
                                    } else {
                                        RealmManager.deleteUserUeList(context);
                                    }
                                }
                                return Observable.just(ueListResp);
                            }
                        })
                        .retryWhen(new ReLoginFunc(context));
            }

            case CACHE: {
                return Observable.create(new Observable.OnSubscribe<UeListResp>() {
                    @Override
                    public void call(Subscriber<? super UeListResp> subscriber) {
                        // Builds a response with state 0 from Realm, so callers can treat cached
                        // and server results the same way.
                        User user = RealmManager.queryUser(context);
                        if (user != null) {
                            UserUeList userUeList = RealmManager.queryUserUeList(context, user.getUserId());
                            UeListResp ueListResp = new UeListResp();
                            ueListResp.setState(0);
                            if (userUeList != null && userUeList.getUeInfoList() != null) {
                                ueListResp.setData5(userUeList.getUeInfoList());
                            } else {
                                // No cached list, or one without entries, yields data5 null rather
                                // than an empty list.
                                ueListResp.setData5(null);
                            }
                            subscriber.onNext(ueListResp);
                            subscriber.onCompleted();
                        } else {
                            // Without a stored User, the cache branch fails with the same
                            // UnLoginError as getSessionId.
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            }
            default:
                return Observable.empty();
        }
    }

    @Override
    public Observable<MsgResp> getMessage(final Context context, DataSource dataSource) {
        // Mirrors getUEList: SERVER fetches messages and refreshes the cached list, CACHE rebuilds
        // a MsgResp from Realm, and other values complete empty.
        switch (dataSource) {
            case SERVER: {
                return getSessionId(context)
                        .flatMap(new Func1<String, Observable<MsgResp>>() {
                            @Override
                            public Observable<MsgResp> call(String sessionId) {
                                return RKServerApi.getUserApi(context).getMessage(sessionId);
                            }
                        })
                        .flatMap(new Func1<MsgResp, Observable<MsgResp>>() {
                            @Override
                            public Observable<MsgResp> call(MsgResp msgResp) {
                                if (msgResp != null && msgResp.getState() == -2) {
                                    return Observable.error(new SessionOutError());
                                } else if (msgResp != null && msgResp.getState() == 0) {
                                    // data5 holds the server's message beans; its size decides
                                    // between saving and deleting the cache.
                                    List<MsgBean> msgBeanList = msgResp.getData5();
                                    if (msgBeanList != null && msgBeanList.size() > 0) {
                                        User user = RealmManager.queryUser(context);
                                        UserMsgList userMsgList = new UserMsgList();
                                        userMsgList.setUserId(user.getUserId());
                                        // Server beans are converted to their Realm form before
                                        // saving; the CACHE branch converts them back with
                                        // convertMsgDb2MsgBean.
                                        userMsgList.setMsgDbRealmList(ServiceTools.convertMsgBean2MsgDb(msgBeanList));
                                        RealmManager.saveUserMsgList(context, userMsgList);
                                    } else {
                                        // A null or empty message list on state 0 deletes the
                                        // cached messages, so the cache follows the latest
                                        // successful fetch.
                                        RealmManager.deleteUserMsgList(context);
                                    }
                                }
                                return Observable.just(msgResp);
                            }
                        })
                        .retryWhen(new ReLoginFunc(context));
            }

            case CACHE: {
                return Observable.create(new Observable.OnSubscribe<MsgResp>() {
                    @Override
                    public void call(Subscriber<? super MsgResp> subscriber) {
                        User user = RealmManager.queryUser(context);
                        if (user != null) {
                            UserMsgList userMsgList = RealmManager.queryUserMsgList(context, user.getUserId());
                            MsgResp msgResp = new MsgResp();
                            // State 0 marks the cached answer as successful, so callers check it
                            // the same way as a server reply.
                            msgResp.setState(0);
                            if (userMsgList != null && userMsgList.getMsgDbRealmList() != null) {
                                List<MsgBean> msgBeanList = ServiceTools.convertMsgDb2MsgBean(userMsgList.getMsgDbRealmList());
                                msgResp.setData5(msgBeanList);
                            } else {
                                // A missing cached list yields data5 null, not an empty list.
                                msgResp.setData5(null);
                            }
                            subscriber.onNext(msgResp);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new UnLoginError("用户未登录"));
                        }
                    }
                });
            }
            default:
                return Observable.empty();
        }
    }

    @Override
    public Observable<BaseResp> updateNickname(final Context context, final String nickname) {
        // On state 0, the new nickname is written to the stored User identified by its userId;
        // other states leave the cache as it was.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).updateNickname(sessionId, nickname);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        } else if (baseResp != null && baseResp.getState() == 0) {
                            User user = RealmManager.queryUser(context);
                            RealmManager.updateNickname(context, user.getUserId(), nickname);
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<UpdateHeadResp> updateHeadimg(final Context context, final Uri uri) {
        // Uploads the image at uri as a multipart part and, on state 0, saves the returned head
        // image URL to the stored User.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<UpdateHeadResp>>() {
                    @Override
                    public Observable<UpdateHeadResp> call(String sessionId) {
                        // uri.getPath() is used as a local file path, so the Uri must name a file
                        // on disk. The request body is built inside flatMap, so it is rebuilt on
                        // every subscription, including retries.
                        File file = new File(uri.getPath());
                        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        // The server receives the image under the form field name file, with the
                        // file's own name as the filename.
                        MultipartBody.Part fileBodyPart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
                        RequestBody isAvatar = RequestBody.create(MediaType.parse("multipart/form-data"), "this is head img");
                        return RKServerApi.getUserApi(context).updateHeadimg(sessionId, fileBodyPart);
                    }
                })
                .flatMap(new Func1<UpdateHeadResp, Observable<UpdateHeadResp>>() {
                    @Override
                    public Observable<UpdateHeadResp> call(UpdateHeadResp UpdateHeadResp) {
                        if (UpdateHeadResp != null && UpdateHeadResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        } else if (UpdateHeadResp != null && UpdateHeadResp.getState() == 0) {
                            User user = RealmManager.queryUser(context);
                            HeadImgData headImgData = UpdateHeadResp.getData();
                            // A state 0 response without data leaves the stored head image URL
                            // unchanged.
                            if (headImgData != null) {
                                RealmManager.updateUserHeadImgUrl(context, user.getUserId(), headImgData.getHeadImgUrl());
                            }
                        }
                        return Observable.just(UpdateHeadResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<BaseResp> updateGender(final Context context, final String gender) {
        // Same pattern as updateNickname: on state 0, the gender string passed in is written to
        // the stored User.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).updateGender(sessionId, gender);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        } else if (baseResp != null && baseResp.getState() == 0) {
                            User user = RealmManager.queryUser(context);
                            RealmManager.updateGender(context, user.getUserId(), gender);
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }


    @Override
    public Observable<BaseResp> deleteUserMsg(final Context context, final String msgId) {
        // Maps only state -2 to SessionOutError. The cached message list is not touched here; it
        // changes only when getMessage refreshes it.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).deleteUserMsg(sessionId, msgId);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<BaseResp> deleteBatchUserMsg(final Context context, final List<String> idList) {
        // Sends all ids in one request as a single bracketed string, with the same -2 handling as
        // deleteUserMsg.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(String sessionId) {

                        //ids=[4,8,6]转换格式的方法
                        String str = "[";
                        // Joins the ids into a bracketed, comma-separated list. For example,
                        // ["4","8","6"] gives "[4,8,6]", a single id gives "[4]", and an empty
                        // list gives "[]".
                        for (int i = 0; i < idList.size(); i++) {
                            str += idList.get(i);
                            // A comma follows every element except the last, so there is no
                            // trailing comma.
                            if (i + 1 != idList.size()) {
                                str += ",";
                            }
                        }
                        // The closing bracket is added even when the list is empty, so the value
                        // is always bracketed.
                        str += "]";

                        // The whole joined string travels as one parameter, not as repeated
                        // fields.
                        return RKServerApi.getUserApi(context).deleteBatchUserMsg(sessionId, str);
                    }
                })
                .flatMap(new Func1<BaseResp, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(BaseResp baseResp) {
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<AppUpdateResp> checkAppVersionUpdate(final Context context, final String version) {
        // No session is needed; version is sent exactly as given and the response is returned
        // unchanged.
        return RKServerApi.getUserApi(context).checkAppVersionUpdate(version);
    }

    @Override
    public Observable<TokenResp> getToken(final Context context) {
        // Fetches a token under the current session and, on state 0, replaces the stored token
        // with getData().
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<TokenResp>>() {
                    @Override
                    public Observable<TokenResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).getToken(sessionId);
                    }
                })
                .flatMap(new Func1<TokenResp, Observable<TokenResp>>() {
                    @Override
                    public Observable<TokenResp> call(TokenResp baseResp) {
                        if (baseResp != null && baseResp.getState() == -2) {
                            return Observable.error(new SessionOutError());
                        } else if (baseResp != null && baseResp.getState() == 0) {
                            //更新数据库
                            RealmManager.deleteToken(context);
                            // The deletion runs first and the new token is saved after it; this
                            // order is what replaces the old value instead of adding a second one.
                            RealmManager.saveToken(context, baseResp.getData());
                        }
                        return Observable.just(baseResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<GetEbikeUsersResp> getEbikeUsers(Context context, final String page, final String limit, final String storeName) {
        // Unauthenticated pass-through; page, limit and storeName are sent as strings exactly as
        // given, with no retry.
        return RKServerApi.getUserApi(context).getEbikeUsers(page, limit, storeName);
    }

    @Override
    public Observable<GetEbikeStoresResp> getEbikeStores(Context context, String storeName, String page,
                                                         String limit) {
        // An empty string is always sent as the first argument and the fixed value "0,4" as the
        // third, whatever the caller passes. No session is attached and no retry is set.
        return RKServerApi.getUserApi(context).getEbikeStores("", storeName,
                "0,4", page, limit);
    }

    @Override
    public Observable<GetEbikeStoresResp> getEbikeStoresByCity(Context context, String cityCode, String page,
                                                               String limit) {
        // Same fixed first and third arguments as getEbikeStores, with cityCode in place of
        // storeName.
        return RKServerApi.getUserApi(context).getEbikeStoresByCity("", cityCode,
                "0,4", page, limit);
    }

    @Override
    public Observable<GetEbikeStoresResp> getEbikeStoresByProvice(Context context, final String province,
                                                                  final String city, final String page,
                                                                  final String limit) {
        // There is no state check in this chain, so retryWhen sees only UnLoginError and errors
        // raised by the call itself.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<GetEbikeStoresResp>>() {
                    @Override
                    public Observable<GetEbikeStoresResp> call(String sessionId) {
                        // Only non-empty arguments go into the map, so a null or empty province,
                        // city, page or limit is left out of the request rather than sent blank.
                        Map<String, String> params = new HashMap<>();
                        if (!TextUtils.isEmpty(province)) {
                            params.put("province", province);
                        }
                        if (!TextUtils.isEmpty(city)) {
                            params.put("city", city);
                        }
                        if (!TextUtils.isEmpty(page)) {
                            params.put("page", page);
                        }
                        if (!TextUtils.isEmpty(limit)) {
                            params.put("limit", limit);
                        }
                        return RKServerApi.getUserApi(context).getEbikeStoresByProvice(sessionId, params);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<EbikeStore> getEbikeStoresByStoreId(Context context, final String storeId) {
        // storeId is forwarded as given. The EbikeStore result is emitted without any state
        // inspection.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<EbikeStore>>() {
                    @Override
                    public Observable<EbikeStore> call(String sessionId) {
                        return RKServerApi.getUserApi(context).getEbikeStoresByStoreId(sessionId, storeId);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> updateUserLocation(Context context, final String lat, final String lon) {
        // lat and lon travel as strings. The raw Retrofit Response is returned, so the caller must
        // read the HTTP status and body itself.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUserApi(context).updateUserLocation(sessionId, lat, lon);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> updateUserPSW(Context context, final String psw) {
        // Returns the raw Response like updateUserLocation; nothing is written to Realm here,
        // unlike changePassword.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUserApi(context).updateUserPsw(sessionId, psw);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> updateRealUserInfo(Context context, final String phoneNumber,
                                                                 final String smsVerifyCode, final String realname,
                                                                 final String identityNumber, final String storeId) {
        /*
            sessionId String
            phoneNumber String
            smsVerifyCode String
            realname String
            identityNumber String
            storeId String
         */
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        // Each field is added only when non-empty, so a call can update a subset
                        // of the fields listed above.
                        Map<String, String> params = new HashMap<>();
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            params.put("phoneNumber", phoneNumber);
                        }
                        if (!TextUtils.isEmpty(smsVerifyCode)) {
                            params.put("smsVerifyCode", smsVerifyCode);
                        }
                        if (!TextUtils.isEmpty(realname)) {
                            params.put("realname", realname);
                        }
                        if (!TextUtils.isEmpty(identityNumber)) {
                            params.put("identityNumber", identityNumber);
                        }
                        if (!TextUtils.isEmpty(storeId)) {
                            params.put("storeId", storeId);
                        }
                        return RKServerApi.getUserApi(context).updateRealUserInfo(sessionId, params);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> updateRealUserInfo(Context context, final String sessionId, final String phoneNumber,
                                                                 final String smsVerifyCode, final String realname,
                                                                 final String identityNumber, final String storeId) {
        // Takes the session id from the caller instead of getSessionId, so there is no stored-User
        // check and no retryWhen. The map is built as soon as the method is called, not on
        // subscription.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(phoneNumber)) {
            params.put("phoneNumber", phoneNumber);
        }
        if (!TextUtils.isEmpty(smsVerifyCode)) {
            params.put("smsVerifyCode", smsVerifyCode);
        }
        if (!TextUtils.isEmpty(realname)) {
            params.put("realname", realname);
        }
        if (!TextUtils.isEmpty(identityNumber)) {
            params.put("identityNumber", identityNumber);
        }
        if (!TextUtils.isEmpty(storeId)) {
            params.put("storeId", storeId);
        }
        return RKServerApi.getUserApi(context).updateRealUserInfo(sessionId, params);
    }

    @Override
    public Observable<GetAuthTokenResp> getAuthToken(Context context, final String phoneNumber, final String password) {
        // Password login without a session. A non-empty token leads to a new User, built from the
        // arguments and the token's payload, being saved; later getSessionId calls read that User.
        // There is no retryWhen, so failures reach the subscriber directly.
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("password", password);
        // The credentials travel as a JSON body serialized by GsonTools, not as form fields.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), GsonTools.beanToJson(params));
        return RKServerApi.getUserApi(context).getAuthToken(requestBody)
                .flatMap(new Func1<GetAuthTokenResp, Observable<GetAuthTokenResp>>() {
                    @Override
                    public Observable<GetAuthTokenResp> call(GetAuthTokenResp getAuthTokenResp) {
                        // A null or empty token skips saving, but the response is still emitted,
                        // so callers must inspect it.
                        if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getToken())) {
                            User user = new User();
                            user.setPhoneNumber(phoneNumber);
                            user.setPassword(password);
                            user.setToken(getAuthTokenResp.getToken());
                            if (getAuthTokenResp.getToken() != null) {
                                // The token is split on literal dots; the regex escape matters,
                                // because a bare "." would match every character. For a token
                                // a.b.c, the payload segment is b. With fewer than two segments,
                                // decoding is skipped and the User is saved without claims.
                                String[] tokenParts = getAuthTokenResp.getToken().split("\\.");
                                if (tokenParts.length >= 2) {
                                    // Maps URL-safe Base64 characters to the standard alphabet so
                                    // Base64.DEFAULT can decode the segment; for example, "x-y_"
                                    // becomes "x+y/".
                                    String payload = tokenParts[1].replace('-', '+').replace('_', '/');
                                    GetAuthTokenResp.User tokenUser =
                                            GsonTools.jsonToBean(new String(Base64.decode(payload.getBytes(), Base64.DEFAULT)),
                                                    GetAuthTokenResp.User.class);
                                    user.setAudience(tokenUser.getAudience());
                                    user.setCreated(tokenUser.getCreated());
                                    user.setExp(tokenUser.getExp());
                                    user.setRoles(tokenUser.getRoles());
                                    user.setSub(tokenUser.getSub());
                                    // userId is taken from the sub claim. getUEList, getMessage
                                    // and the update methods later use this id to find the cached
                                    // data.
                                    user.setUserId(tokenUser.getSub());
                                }
                            }
                            // Saving happens inside the chain, before the subscriber sees the
                            // response, so the User is already stored when onNext arrives.
                            RealmManager.saveUser(context, user);
                        }
                        return Observable.just(getAuthTokenResp);
                    }
                });
    }

    @Override
    public Observable<GetAuthTokenResp> loginWithOpenPlatform(Context context, final String openType,
                                                              final String openId, final String nickname,
                                                              final String headimgurl, final int gender,
                                                              final String province, final String city,
                                                              final String country) {
        // subscribeOn and observeOn with Schedulers.io run both the request and the flatMap,
        // including the Realm save, on io threads. Subscribers therefore receive results off the
        // main thread unless they add their own observeOn.
        return RKServerApi.getUserApi(context).loginWithOpenPlatform(openType, openId, nickname, headimgurl, gender, province, city, country)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GetAuthTokenResp, Observable<GetAuthTokenResp>>() {
                    @Override
                    public Observable<GetAuthTokenResp> call(GetAuthTokenResp getAuthTokenResp) {
                        // The INACTIVE status is checked before the token, so such an account is
                        // never saved even when a token is present. The error carries the token
                        // and every argument, so a subscriber can read them from it.
                        if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getStatus()) && "INACTIVE".equals(getAuthTokenResp.getStatus())) {
                            InactiveError exception = new InactiveError();
                            InactiveError.LoginInfo loginInfo = new InactiveError.LoginInfo();
                            loginInfo.setToken(getAuthTokenResp.getToken());
                            loginInfo.setOpenType(openType);
                            loginInfo.setOpenId(openId);
                            loginInfo.setNickname(nickname);
                            loginInfo.setHeadimgUrl(headimgurl);
                            loginInfo.setGender(gender);
                            loginInfo.setProvince(province);
                            loginInfo.setCity(city);
                            loginInfo.setCountry(country);
                            exception.setLoginInfo(loginInfo);
                            return Observable.error(exception);
                        } else if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getToken())) {
                            // The new User holds the open-platform profile and the token claims;
                            // no phone number or password is set.
                            User user = new User();
                            user.setNickname(nickname);
                            user.setOpenType(openType);
                            user.setOpenId(openId);
                            user.setHeadimgUrl(headimgurl);
                            user.setGender(gender);
                            user.setProvince(province);
                            user.setCity(city);
                            user.setCountry(country);
                            user.setToken(getAuthTokenResp.getToken());
                            if (getAuthTokenResp.getToken() != null) {
                                // Same payload decoding as getAuthToken: the second dot-separated
                                // segment is converted from URL-safe Base64 and parsed into the
                                // claims, and userId is taken from sub.
                                String[] tokenParts = getAuthTokenResp.getToken().split("\\.");
                                if (tokenParts != null && tokenParts.length >= 2) {
                                    String payload = tokenParts[1].replace('-', '+').replace('_', '/');
                                    GetAuthTokenResp.User tokenUser =
                                            GsonTools.jsonToBean(new String(Base64.decode(payload.getBytes(), Base64.DEFAULT)),
                                                    GetAuthTokenResp.User.class);
                                    user.setAudience(tokenUser.getAudience());
                                    user.setCreated(tokenUser.getCreated());
                                    user.setExp(tokenUser.getExp());
                                    user.setRoles(tokenUser.getRoles());
                                    user.setSub(tokenUser.getSub());
                                    user.setUserId(tokenUser.getSub());
                                }
                            }
                            RealmManager.saveUser(context, user);
                        }
                        return Observable.just(getAuthTokenResp);
                    }
                });
    }

    @Override
    public Observable<GetAuthTokenResp> bindPhoneWithOpenPlatform(final Context context, final String phoneNumber, final String password) {
        // Binds a phone number under the current session. When a token comes back, a fresh User
        // with phone, password and claims is saved; the open-platform profile fields are not
        // copied into it.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<GetAuthTokenResp>>() {
                    @Override
                    public Observable<GetAuthTokenResp> call(String sessionId) {
                        return RKServerApi.getUserApi(context).bindPhoneWithOpenPlatform(sessionId, phoneNumber, password);
                    }
                })
                .flatMap(new Func1<GetAuthTokenResp, Observable<GetAuthTokenResp>>() {
                    @Override
                    public Observable<GetAuthTokenResp> call(GetAuthTokenResp getAuthTokenResp) {
                        // Without a non-empty token nothing is saved, and the response still
                        // reaches the subscriber.
                        if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getToken())) {
                            User user = new User();
                            user.setPhoneNumber(phoneNumber);
                            user.setPassword(password);
                            user.setToken(getAuthTokenResp.getToken());
                            if (getAuthTokenResp.getToken() != null) {
                                String[] tokenParts = getAuthTokenResp.getToken().split("\\.");
                                if (tokenParts != null && tokenParts.length >= 2) {
                                    String payload = tokenParts[1].replace('-', '+').replace('_', '/');
                                    GetAuthTokenResp.User tokenUser =
                                            GsonTools.jsonToBean(new String(Base64.decode(payload.getBytes(), Base64.DEFAULT)),
                                                    GetAuthTokenResp.User.class);
                                    user.setAudience(tokenUser.getAudience());
                                    user.setCreated(tokenUser.getCreated());
                                    user.setExp(tokenUser.getExp());
                                    user.setRoles(tokenUser.getRoles());
                                    user.setSub(tokenUser.getSub());
                                    user.setUserId(tokenUser.getSub());
                                }
                            }
                            RealmManager.saveUser(context, user);
                        }
                        return Observable.just(getAuthTokenResp);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> bindPhoneNum(Context context, final String phoneNumber, final String password) {
        // phoneNumber is always put into the map, even when empty; password is added only when it
        // is non-empty.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        Map<String, String> params = new HashMap<>();
                        params.put("phoneNumber", phoneNumber);
                        if (!TextUtils.isEmpty(password)) {
                            params.put("password", password);
                        }
                        return RKServerApi.getUserApi(context).bindPhoneNum(sessionId, params);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }


    @Override
    public Observable<Response<ResponseBody>> toBeEbikeStores(Context context, final String name, final String type, final String brands,
                                                              final String contact, final String openStartTime,
                                                              final String openEndTime, final double lat, final double lon,
                                                              final String province, final String city, final String county,
                                                              final String address, final Uri fileUri) {
        // Registers a store under the current session using a multipart request made of text parts
        // and an optional logo file.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        // fileBodyPart stays null when no fileUri is given and is passed to the
                        // API as null.
                        MultipartBody.Part fileBodyPart = null;
                        if (fileUri != null) {
                            File file = new File(fileUri.getPath());
                            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            // The logo is sent under the part name logoFile, whereas
                            // updateEbikeStores uses file.
                            fileBodyPart = MultipartBody.Part.createFormData("logoFile", file.getName(), fileBody);
                            RequestBody isAvatar = RequestBody.create(MediaType.parse("multipart/form-data"), "this is head img");
                        }
                        // Text fields become RequestBody parts through PartMapUtils; null or empty
                        // ones are left out.
                        Map<String, RequestBody> params = new HashMap<>();
                        if (!TextUtils.isEmpty(name)) {
                            params.put("name", PartMapUtils.toRequestBodyOfText(name));
                        }
                        if (!TextUtils.isEmpty(type)) {
                            params.put("type", PartMapUtils.toRequestBodyOfText(type));
                        }
                        if (!TextUtils.isEmpty(brands)) {
                            params.put("brands", PartMapUtils.toRequestBodyOfText(brands));
                        }
                        if (!TextUtils.isEmpty(contact)) {
                            params.put("contact", PartMapUtils.toRequestBodyOfText(contact));
                        }
                        if (!TextUtils.isEmpty(openStartTime)) {
                            params.put("openStartTime", PartMapUtils.toRequestBodyOfText(openStartTime));
                        }
                        if (!TextUtils.isEmpty(openEndTime)) {
                            params.put("openEndTime", PartMapUtils.toRequestBodyOfText(openEndTime));
                        }
                        // A value of exactly 0.0 counts as not set, so a zero coordinate is never
                        // sent. For example, lat 30.25 is sent as "30.25" through String.valueOf.
                        if (lat != 0) {
                            params.put("lat", PartMapUtils.toRequestBodyOfText(String.valueOf(lat)));
                        }
                        if (lon != 0) {
                            params.put("lon", PartMapUtils.toRequestBodyOfText(String.valueOf(lon)));
                        }
                        if (!TextUtils.isEmpty(province)) {
                            params.put("province", PartMapUtils.toRequestBodyOfText(province));
                        }
                        if (!TextUtils.isEmpty(city)) {
                            params.put("city", PartMapUtils.toRequestBodyOfText(city));
                        }
                        if (!TextUtils.isEmpty(county)) {
                            params.put("county", PartMapUtils.toRequestBodyOfText(county));
                        }
                        if (!TextUtils.isEmpty(address)) {
                            params.put("address", PartMapUtils.toRequestBodyOfText(address));
                        }
                        return RKServerApi.getUserApi(context).toBeEbikeStores(sessionId, params, fileBodyPart);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> updateEbikeStores(Context context, final String id, final String name, final String contactName, final double lat,
                                                                final double lon, final String province, final String city, final String county, final String address, final String contact, final Uri fileUri) {
        // Updates a store with the same part rules as toBeEbikeStores: only non-empty text,
        // non-zero coordinates and an optional file are sent.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        Map<String, RequestBody> params = new HashMap<>();
                        // id is also optional here and is omitted when empty, like every other
                        // text field.
                        if (!TextUtils.isEmpty(id)) {
                            params.put("id", PartMapUtils.toRequestBodyOfText(id));
                        }
                        if (!TextUtils.isEmpty(name)) {
                            params.put("name", PartMapUtils.toRequestBodyOfText(name));
                        }
                        if (!TextUtils.isEmpty(contactName)) {
                            params.put("contactName", PartMapUtils.toRequestBodyOfText(contactName));
                        }
                        if (lat != 0) {
                            params.put("lat", PartMapUtils.toRequestBodyOfText(String.valueOf(lat)));
                        }
                        if (lon != 0) {
                            params.put("lon", PartMapUtils.toRequestBodyOfText(String.valueOf(lon)));
                        }
                        if (!TextUtils.isEmpty(province)) {
                            params.put("province", PartMapUtils.toRequestBodyOfText(province));
                        }
                        if (!TextUtils.isEmpty(city)) {
                            params.put("city", PartMapUtils.toRequestBodyOfText(city));
                        }
                        if (!TextUtils.isEmpty(county)) {
                            params.put("county", PartMapUtils.toRequestBodyOfText(county));
                        }
                        if (!TextUtils.isEmpty(address)) {
                            params.put("address", PartMapUtils.toRequestBodyOfText(address));
                        }
                        if (!TextUtils.isEmpty(contact)) {
                            params.put("contact", PartMapUtils.toRequestBodyOfText(contact));
                        }
                        // The file part is named file and is null when fileUri is null; its body
                        // is rebuilt on each subscription.
                        MultipartBody.Part fileBodyPart = null;
                        if (fileUri != null) {
                            File file = new File(fileUri.getPath());
                            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                            fileBodyPart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
                        }
                        return RKServerApi.getUserApi(context).updateEbikeStores(sessionId, params, fileBodyPart);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> getVerifyCode(final Context context, final String mobile) {
        // Requests a verification code for mobile under the current session, with retry through
        // ReLoginFunc.
        return getSessionId(context)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String sessionId) {
                        return RKServerApi.getUserApi(context).getVerifyCode(sessionId, mobile);
                    }
                })
                .retryWhen(new ReLoginFunc(context));
    }

    @Override
    public Observable<Response<ResponseBody>> getVerifyCode(Context context, final String mobile, final String type) {
        // This overload needs no session and sets no retry; mobile and type go directly to
        // getVerifyCodeByType.
        return RKServerApi.getUserApi(context).getVerifyCodeByType(mobile, type);
    }
}
