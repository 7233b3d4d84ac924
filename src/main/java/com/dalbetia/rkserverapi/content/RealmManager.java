/*
 * Keeps the app's local Realm cache of the signed-in user, its token, ride and statistics data,
 * device and message lists, profile and account balance, all in one file named rkserverapi.realm.
 * Every data method opens an instance through getInstance, which lazily builds one shared
 * configuration, works inside a transaction and closes the instance again, except queryUeInfoList,
 * which leaves it open for its live results. Reads hand back detached copies made with
 * copyFromRealm so they stay usable after the close. Most saves either clear a whole table before
 * inserting, keeping a single row, or replace only the row with the same userId.
 */
package com.dalbetia.rkserverapi.content;

import android.content.Context;

import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.NewAddedUeDb;
import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.po.RideDayStatisticDB;
import com.dalbetia.rkserverapi.po.Token;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.po.UserInfoDb;
import com.dalbetia.rkserverapi.po.UserMilesStatistics;
import com.dalbetia.rkserverapi.po.UserMsgList;
import com.dalbetia.rkserverapi.po.UserPowerStatistics;
import com.dalbetia.rkserverapi.po.UserRideMiles;
import com.dalbetia.rkserverapi.po.UserRideRecord;
import com.dalbetia.rkserverapi.po.UserRideSpeed;
import com.dalbetia.rkserverapi.po.UserRideStatistics;
import com.dalbetia.rkserverapi.po.UserUeList;
import com.dalbetia.rkserverapi.po.UserUsedTimeStatistics;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

/**
 * 本地数据库,请共享实例
 */
public class RealmManager {
    /**
     * Passed to the configuration together with deleteRealmIfMigrationNeeded, so a schema change
     * that needs migration deletes the whole file, losing every cached table, instead of migrating
     * it.
     */
    public final static int REALM_SCHEMA_VERSION = 3;
    /**
     * Built once on first use and then reused by every getInstance call, so all methods open the
     * same file with the same module set.
     */
    private static RealmConfiguration serverApiRealmConfig;

    /**
     * 共享实例
     *
     * @param context
     * @return
     */
    public static Realm getInstance(Context context) {
        // Double-checked: the outer test skips locking once the configuration exists, the inner
        // one stops two threads that both saw null from building it twice.
        if (serverApiRealmConfig == null) {
            synchronized (RealmConfiguration.class) {
                if (serverApiRealmConfig == null) {
                    // The module limits the schema to the classes it declares, and the explicit
                    // name keeps this data in its own file, apart from any default Realm opened
                    // elsewhere.
                    serverApiRealmConfig = new RealmConfiguration.Builder()
                            .schemaVersion(REALM_SCHEMA_VERSION)
                            .name("rkserverapi.realm")
                            .deleteRealmIfMigrationNeeded()
                            .modules(new ServerApiModule())
                            .build();
                }
            }
        }
        // Realm instances are reference-counted per thread, so each caller here must close what it
        // opened; that is why the queries copy their results out before closing.
        return Realm.getInstance(serverApiRealmConfig);
    }

    /**
     * 保存user到缓存
     *
     * @param user
     */
    public static void saveUser(Context context, User user) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Clearing the table inside the same transaction as the insert keeps at most one User row,
        // which is what lets queryUser and the update methods treat findFirst as the signed-in
        // user.
        realm.delete(User.class);
        realm.insert(user);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询当前登陆的user数据
     *
     * @return
     */
    public static User queryUser(Context context) {
        User user = null;
        // Every lookup in this class runs inside a write transaction, so it waits for and blocks
        // other writers while it runs; the commit itself changes nothing.
        Realm realm = getInstance(context);
        realm.beginTransaction();
        User userObj = realm.where(User.class).findFirst();
        realm.commitTransaction();
        // findFirst gives null on an empty table, so a logged-out state makes this method return
        // null rather than throw.
        if (userObj != null) {
            // The detached copy keeps its fields readable after the close below; ReLoginFunc reads
            // the phone, password and open-platform fields from it.
            user = realm.copyFromRealm(userObj);
        }
        realm.close();
        return user;
    }

    /**
     * 重置user的权限
     *
     * @param roles
     */
    public static void updateUserRole(Context context, String roles) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Callable only after saveUser has stored a user, since the first row is used without a
        // null check.
        User userObj = realm.where(User.class).findFirst();
        // Changing the managed object inside the transaction is what persists the roles; the
        // commit writes the change to the file.
        userObj.setRoles(roles);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询当前登陆的Token数据
     *
     * @return
     */
    public static Token queryToken(Context context) {
        Token token = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // saveToken clears the table before inserting, so at most one Token row exists and
        // findFirst is the current token.
        Token tokenObj = realm.where(Token.class).findFirst();
        realm.commitTransaction();
        if (tokenObj != null) {
            token = realm.copyFromRealm(tokenObj);
        }
        realm.close();
        return token;
    }

    /**
     * 缓存token数据
     *
     * @param context
     * @param token
     */
    public static void saveToken(Context context, Token token) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Delete and insert share one transaction, so a reader sees either the old token or the
        // new one, never an empty table between them.
        realm.delete(Token.class);
        realm.insert(token);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除数据库中的token数据
     *
     * @param context
     */
    public static void deleteToken(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Removes every Token row, after which queryToken returns null.
        realm.delete(Token.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 设置用户密码
     *
     * @param context
     * @param pwd
     */
    public static void updateUserPwd(Context context, String pwd) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        User userObj = realm.where(User.class).findFirst();
        // Same precondition as updateUserRole; the stored password is what ReLoginFunc sends when
        // it re-logs in by phone.
        userObj.setPassword(pwd);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 擦除缓存user数据
     *
     * @param context
     */
    public static void deleteUser(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // After this, queryUser returns null, so ReLoginFunc has no credentials and passes the
        // token error on.
        realm.delete(User.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 把用户骑行数据保存到本地数据库
     *
     * @param context
     * @param rReq
     */
    public static void saveUserRideRecord(Context context, UserRideRecord rReq) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Replaces only the row for this userId: saving a record for user "a" removes the old "a"
        // record and inserts the new one, while records of other users stay.
        UserRideRecord result = realm.where(UserRideRecord.class)
                .equalTo("userId", rReq.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        // insert does not turn rReq into a managed object, so the caller's instance stays
        // unmanaged and usable after the close.
        realm.insert(rReq);
        realm.commitTransaction();
        realm.close();
    }

    public static void deleteUserRideRecord(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Unlike deleteUserRideRecordByUserId, this clears the ride records of every user.
        realm.delete(UserRideRecord.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除某个用户的骑行记录
     *
     * @param context
     * @param userId
     */
    public static void deleteUserRideRecordByUserId(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserRideRecord result = realm.where(UserRideRecord.class)
                .equalTo("userId", userId)
                .findFirst();
        // Since saves keep one row per userId, removing the first match clears that user's record;
        // an unknown userId is a no-op that still commits.
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 把用户骑行里程数据保存到本地数据库
     *
     * @param context
     * @param userRideMiles
     */
    public static void saveUserRideMiles(Context context, UserRideMiles userRideMiles) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Same replace-by-userId scheme as saveUserRideRecord, so each user keeps exactly one
        // mileage row after a save.
        UserRideMiles result = realm.where(UserRideMiles.class)
                .equalTo("userId", userRideMiles.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userRideMiles);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户的里程数据
     *
     * @param context
     * @param userId
     */
    public static UserRideMiles queryUserRideMiles(Context context, String userId) {
        UserRideMiles userRideMiles = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserRideMiles result = realm.where(UserRideMiles.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        // Returns null for an unknown userId, otherwise a detached copy that outlives the close.
        if (result != null) {
            userRideMiles = realm.copyFromRealm(result);
        }
        realm.close();
        return userRideMiles;
    }

    /**
     * 删除某个用户的骑行里程
     *
     * @param context
     * @param userId
     */
    public static void deleteUserRideMilesByUserId(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserRideMiles result = realm.where(UserRideMiles.class)
                .equalTo("userId", userId)
                .findFirst();
        // Deletes only this user's mileage row; other users' rows remain.
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 把用户骑行速度数据保存到本地数据库
     *
     * @param context
     * @param userRideSpeed
     */
    public static void saveUserRideSpeed(Context context, UserRideSpeed userRideSpeed) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // One speed row per userId: the match is deleted before the new object is inserted, both
        // in one transaction.
        UserRideSpeed result = realm.where(UserRideSpeed.class)
                .equalTo("userId", userRideSpeed.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userRideSpeed);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用骑行速度数据
     *
     * @param context
     * @param userId
     */
    public static UserRideSpeed queryUserRideSpeed(Context context, String userId) {
        UserRideSpeed userRideSpeed = null;

        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserRideSpeed result = realm.where(UserRideSpeed.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        if (result != null) {
            userRideSpeed = realm.copyFromRealm(result);
        }
        realm.close();
        return userRideSpeed;
    }

    /**
     * 删除某个用户的骑行速度
     *
     * @param context
     * @param userId
     */
    public static void deleteUserRideSpeedByUeSn(Context context, String userId) {
        // The argument is matched against the userId field, so a user id must be passed here.
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserRideSpeed result = realm.where(UserRideSpeed.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存用户骑行记录表
     *
     * @param context
     * @param statisticDB
     */
    public static void saveRideDayStatistic(Context context, RideDayStatisticDB statisticDB) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Replaces the single day-statistics row kept for this userId.
        RideDayStatisticDB result = realm.where(RideDayStatisticDB.class)
                .equalTo("userId", statisticDB.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(statisticDB);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户骑行记录表
     *
     * @param context
     * @param userId
     */
    public static RideDayStatisticDB queryRideDayStatistic(Context context, String userId) {
        RideDayStatisticDB statistic = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        RideDayStatisticDB result = realm.where(RideDayStatisticDB.class)
                .equalTo("userId", userId)
                .findFirst();
        // Here the copy is taken before the commit, while most queries copy after it; either order
        // works because the realm stays open until close.
        if (result != null) {
            statistic = realm.copyFromRealm(result);
        }
        realm.commitTransaction();
        realm.close();
        return statistic;
    }

    /**
     * 删除用户骑行记录表
     *
     * @param context
     * @param userId
     */
    public static void deleteRideDayStatistic(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        RideDayStatisticDB result = realm.where(RideDayStatisticDB.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 获取用户的骑行记录表
     *
     * @param context
     * @param userId
     */
    public static UserRideRecord queryUserRideRecord(Context context, String userId) {
        UserRideRecord userRideRecord = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Reads back the one row that saveUserRideRecord keeps per userId, or null when none is
        // stored.
        UserRideRecord result = realm.where(UserRideRecord.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        if (result != null) {
            userRideRecord = realm.copyFromRealm(result);
        }
        realm.close();
        return userRideRecord;
    }

    /**
     * 保存用户设备列表到realm中
     *
     * @param context
     * @param userUeList
     */
    public static void saveUserUeList(Context context, UserUeList userUeList) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Clears every user's list, not just this userId's, so the table holds one list at a time;
        // queryUserUeList for a different userId then returns null.
        realm.delete(UserUeList.class);
        realm.insert(userUeList);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除用户设备列表表中所有记录
     *
     * @param context
     */
    public static void deleteUserUeList(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Empties the device list table for all users.
        realm.delete(UserUeList.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查詢用户的設備列表
     *
     * @param context
     * @param userId
     */
    public static UserUeList queryUserUeList(Context context, String userId) {
        UserUeList userUeList = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Filters by userId, but because saveUserUeList keeps only one row, this finds data only
        // for the user whose list was saved last.
        UserUeList result = realm.where(UserUeList.class)
                .equalTo("userId", userId).findFirst();
        realm.commitTransaction();
        if (result != null) {
            userUeList = realm.copyFromRealm(result);
        }
        realm.close();
        return userUeList;
    }

    /**
     * 保存用户消息列表到realm中
     *
     * @param context
     * @param userMsgList
     */
    public static void saveUserMsgList(Context context, UserMsgList userMsgList) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Like saveUserUeList, this wipes every stored message list before inserting, leaving only
        // this one.
        realm.delete(UserMsgList.class);
        realm.insert(userMsgList);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除用户消息列表表中所有记录
     *
     * @param context
     */
    public static void deleteUserMsgList(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        realm.delete(UserMsgList.class);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查詢用户的消息列表
     *
     * @param context
     * @param userId
     */
    public static UserMsgList queryUserMsgList(Context context, String userId) {
        UserMsgList userMsgList = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserMsgList result = realm.where(UserMsgList.class)
                .equalTo("userId", userId).findFirst();
        // The detached copy is taken while the transaction is still open; the result is null when
        // the single stored list belongs to another userId.
        if (result != null) {
            userMsgList = realm.copyFromRealm(result);
        }
        realm.commitTransaction();
        realm.close();
        return userMsgList;
    }

    /**
     * 缓存用户个人信息表最新数据
     *
     * @param context
     * @param userInfo
     */
    public static void saveUserInfoDb(Context context, UserInfo userInfo) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Keeps a single row of the model class UserInfo, a separate table from the UserInfoDb
        // rows that the update methods below change.
        realm.delete(UserInfo.class);
        realm.insert(userInfo);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户个人信息表数据
     *
     * @param context
     * @param ueSn
     */
    public static UserInfo queryUserInfoDb(Context context, String ueSn) {
        UserInfo userInfo = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // The ueSn argument is compared with the id field, so it must hold the id of the saved
        // UserInfo for a non-null result.
        UserInfo result = realm.where(UserInfo.class)
                .equalTo("id", ueSn)
                .findFirst();
        if (result != null) {
            userInfo = realm.copyFromRealm(result);
        }
        realm.commitTransaction();
        realm.close();
        return userInfo;
    }

    /**
     * 更新用户头像的本地地址
     *
     * @param context
     * @param userId
     * @param headImgUrl
     */
    public static void updateUserHeadImgUrl(Context context, String userId, String headImgUrl) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserInfoDb user = realm.where(UserInfoDb.class)
                .equalTo("userId", userId)
                .findFirst();
        // No code writes a UserInfoDb row, so there may be none to update.
        if (user != null) user.setHeadImgUrl(headImgUrl);
        // The commit runs even when no row matched, ending the transaction with no change.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 更新用户昵称到本地
     *
     * @param context
     * @param userId
     * @param nickname
     */
    public static void updateNickname(Context context, String userId, String nickname) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserInfoDb user = realm.where(UserInfoDb.class)
                .equalTo("userId", userId)
                .findFirst();
        // Same lookup and null skip as updateUserHeadImgUrl; an unmatched userId leaves the cache
        // untouched.
        if (user != null) user.setNickname(nickname);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 更新用户性别到本地
     *
     * @param context
     * @param userId
     * @param gender
     */
    public static void updateGender(Context context, String userId, String gender) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserInfoDb user = realm.where(UserInfoDb.class)
                .equalTo("userId", userId)
                .findFirst();
        // Only the gender field of the matched row changes; the other profile fields keep their
        // cached values.
        if (user != null) user.setGender(gender);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 更新或保存新添加的车辆编号
     *
     * @param context
     * @param ueSn
     */
    public static void saveOrUpdateNewAddedUe(Context context, String ueSn) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        NewAddedUeDb ueDb = new NewAddedUeDb();
        ueDb.setUeSn(ueSn);
        ueDb.setCreateTime(new Date());
        ueDb.setNewAdd(true);
        // copyToRealmOrUpdate overwrites any row with the same primary key, taking every field
        // from this fresh object, so createTime becomes the current time and newAdd true again on
        // each call.
        realm.copyToRealmOrUpdate(ueDb);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存用户骑行统计表
     */
    public static void saveUserRideStatistics(Context context, UserRideStatistics userRideStatistics) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Deletes this user's previous ride-statistics row, if any, so the insert leaves one row
        // per userId.
        UserRideStatistics result = realm.where(UserRideStatistics.class)
                .equalTo("userId", userRideStatistics.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userRideStatistics);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 删除用户骑行统计表
     */
    public static void deleteUserRideStatistics(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // No match means nothing is deleted, but the empty transaction still commits.
        UserRideStatistics result = realm.where(UserRideStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户骑行统计表
     */
    public static UserRideStatistics queryUserRideStatistics(Context context, String userId) {
        UserRideStatistics result = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Returns a detached copy of this user's ride statistics, or null when none were saved.
        UserRideStatistics item = realm.where(UserRideStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        if (item != null) {
            result = realm.copyFromRealm(item);
        }
        realm.close();
        return result;
    }

    /**
     * 保存用户电池统计表
     */
    public static void saveUserPowerStatistics(Context context, UserPowerStatistics userRideStatistics) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Replaces the power-statistics row for the userId carried by the argument; other users'
        // rows are kept.
        UserPowerStatistics result = realm.where(UserPowerStatistics.class)
                .equalTo("userId", userRideStatistics.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userRideStatistics);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户电池统计表
     */
    public static UserPowerStatistics queryUserPowerStatistics(Context context, String userId) {
        UserPowerStatistics result = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Null when no power statistics were saved for this userId.
        UserPowerStatistics item = realm.where(UserPowerStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        if (item != null) {
            result = realm.copyFromRealm(item);
        }
        realm.close();
        return result;
    }

    /**
     * 删除用户电池统计表
     */
    public static void deleteUserPowerStatistics(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserPowerStatistics result = realm.where(UserPowerStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存用户里程统计表
     */
    public static void saveUserMilesStatistics(Context context, UserMilesStatistics userMilesStatistics) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Same delete-then-insert step as the other statistics saves, so repeated saves never pile
        // up rows for one user.
        UserMilesStatistics result = realm.where(UserMilesStatistics.class)
                .equalTo("userId", userMilesStatistics.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userMilesStatistics);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户里程统计表
     */
    public static UserMilesStatistics queryUserMilesStatistics(Context context, String userId) {
        UserMilesStatistics result = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserMilesStatistics item = realm.where(UserMilesStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        // The transaction is committed before the copy, which is safe because the realm stays open
        // until close.
        realm.commitTransaction();
        if (item != null) {
            result = realm.copyFromRealm(item);
        }
        realm.close();
        return result;
    }

    /**
     * 删除用户里程统计表(如果不存在则忽略)
     */
    public static void deleteUserMilesStatistics(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Only the first matching row is removed, which is all a save leaves for this userId.
        UserMilesStatistics result = realm.where(UserMilesStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存用户车时统计
     */
    public static void saveUserUsedTimeStatistics(Context context, UserUsedTimeStatistics userUsedTimeStatistics) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // One usage-time row per userId, replaced on every save.
        UserUsedTimeStatistics result = realm.where(UserUsedTimeStatistics.class)
                .equalTo("userId", userUsedTimeStatistics.getUserId())
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.insert(userUsedTimeStatistics);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户车时统计
     */
    public static UserUsedTimeStatistics queryUserUsedTimeStatistics(Context context, String userId) {
        UserUsedTimeStatistics result = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Returns a detached copy or null, matching the other statistics queries.
        UserUsedTimeStatistics item = realm.where(UserUsedTimeStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        realm.commitTransaction();
        if (item != null) {
            result = realm.copyFromRealm(item);
        }
        realm.close();
        return result;
    }

    /**
     * 删除用户车时统计(如果不存在则忽略)
     */
    public static void deleteUserUsedTimeStatistics(Context context, String userId) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        UserUsedTimeStatistics result = realm.where(UserUsedTimeStatistics.class)
                .equalTo("userId", userId)
                .findFirst();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 保存(事务)
     *
     * @param rObjs
     */
    public static boolean insert(Context context, List<? extends RealmObject> rObjs) {
        Realm realm = getInstance(context);
        try {
            // The whole list goes in one transaction: if any element fails, cancelTransaction
            // rolls back the entire batch and the method returns false.
            realm.beginTransaction();
            // Unlike the single-object saves, nothing is cleared first, so rows already in the
            // table stay alongside the new ones.
            realm.insert(rObjs);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        } finally {
            // Runs on both the success and the failure path, after the return value has been
            // decided.
            realm.close();
        }
        return false;
    }

    /**
     * 删除realm表中所有数据(事务)
     *
     * @param clazz
     * @return
     */
    public static boolean deleteAll(Context context, Class<? extends RealmObject> clazz) {
        Realm realm = getInstance(context);
        try {
            realm.beginTransaction();
            // Empties the table for clazz; a failure rolls back and returns false, as in insert.
            realm.delete(clazz);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
        } finally {
            realm.close();
        }
        return false;
    }

    /**
     * 查询Realm表中所有数据
     *
     * @param context
     * @param clazz
     * @return
     */
    public static <T extends RealmObject> List<T> queryAll(Context context, Class<T> clazz) {
        List<T> list = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // The raw RealmResults type is why the copied list needs an unchecked cast to List<T>.
        RealmResults results = realm.where(clazz).findAll();
        realm.commitTransaction();
        // findAll returns an empty result rather than null, so an empty table yields an empty list
        // rather than null.
        if (results != null) {
            // Copying detaches every element so the list survives the close below; a large table
            // is loaded into memory all at once.
            list = (List<T>) realm.copyFromRealm(results);
        }
        realm.close();
        return list;
    }

    /**
     * 从缓存获取车辆型号列表（非异步）
     * 返回的结果依附于仍然打开的realm实例
     *
     * @return
     */
    public static List<PayGood> queryUeInfoList(Context context) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // These results are live, update with later writes and belong to this Realm and thread;
        // the instance is not closed here, so its lifetime is left to whoever holds the list.
        RealmResults<PayGood> result = realm.where(PayGood.class).findAll();//查询数据库中全部数据
        realm.commitTransaction();
        return result;
    }

    /**
     * 保存用户余额表
     *
     * @param detail
     */
    public static void saveAccountDetail(Context context, AccountDetail detail) {
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // Clearing the table first keeps a single account row, so queryAccountDetail can read it
        // with findFirst.
        realm.delete(AccountDetail.class);
        realm.insert(detail);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 查询用户余额表
     *
     * @param context
     * @return
     */
    public static AccountDetail queryAccountDetail(Context context) {
        AccountDetail accountDetail = null;
        Realm realm = getInstance(context);
        realm.beginTransaction();
        // No filter is applied, since saveAccountDetail leaves at most one row; an empty table
        // returns null.
        AccountDetail result = realm.where(AccountDetail.class).findFirst();
        realm.commitTransaction();
        if (result != null) {
            accountDetail = realm.copyFromRealm(result);
        }
        realm.close();
        return accountDetail;
    }
}
