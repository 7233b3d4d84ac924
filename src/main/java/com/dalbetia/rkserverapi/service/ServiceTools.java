/*
 * Static mappers that copy values field by field between the API model objects and their
 * Realm-persisted counterparts, in both directions, for ride records, unit info, messages, and
 * ride mileage and speed statistics. Each method walks its input once, in order, and builds a new
 * list of fresh objects of the other type, so the output keeps the input's size and order and
 * keeps any duplicates. The model-to-DB methods fill an unmanaged RealmList created with new
 * RealmList(), so nothing is written to Realm here. The DB-to-model methods return a plain
 * ArrayList. No method keeps state, and a null input list throws NullPointerException when the
 * loop iterates it.
 */
package com.dalbetia.rkserverapi.service;

import com.dalbetia.rkserverapi.model.MsgBean;
import com.dalbetia.rkserverapi.model.RideMilesStatistic;
import com.dalbetia.rkserverapi.model.RideRecord;
import com.dalbetia.rkserverapi.model.RideSpeedStatistic;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.MsgDb;
import com.dalbetia.rkserverapi.po.RideMilesDB;
import com.dalbetia.rkserverapi.po.RideRecordDB;
import com.dalbetia.rkserverapi.po.RideSpeedDB;
import com.dalbetia.rkserverapi.po.UeInfoDb;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class ServiceTools {

    /**
     * Reads every getter of each RideRecordDB. If the list is managed by Realm, this must run on
     * the thread that owns it while its Realm is open, because Realm confines managed objects to
     * that thread.
     */
    public static List<RideRecord> convertRideRecordDB2RideRecord(RealmList<RideRecordDB> realmList) {
        List<RideRecord> records = new ArrayList<RideRecord>();
        for (RideRecordDB db : realmList) {
            RideRecord rideRecord = new RideRecord();
            rideRecord.setDay(db.getDay());
            rideRecord.setStartTime(db.getStartTime());
            rideRecord.setEndTime(db.getEndTime());
            rideRecord.setMileage(db.getMileage());
            rideRecord.setTotalTime(db.getTotalTime());
            rideRecord.setStartLon(db.getStartLon());
            rideRecord.setStartLat(db.getStartLat());
            rideRecord.setEndLon(db.getEndLon());
            rideRecord.setEndLat(db.getEndLat());
            rideRecord.setHighestSpeed(db.getHighestSpeed());
            rideRecord.setAverageSpeed(db.getAverageSpeed());
            rideRecord.setCcuSn(db.getCcuSn());
            records.add(rideRecord);
        }
        return records;
    }

    /**
     * Inverse of convertRideRecordDB2RideRecord, copying the same twelve fields. Any other field
     * on either class is not carried over.
     */
    public static RealmList<RideRecordDB> convertRideRecord2RideRecordDB(List<RideRecord> records) {
        RealmList<RideRecordDB> list = new RealmList<>();
        for (RideRecord rideRecord : records) {
            RideRecordDB db = new RideRecordDB();
            db.setDay(rideRecord.getDay());
            db.setStartTime(rideRecord.getStartTime());
            db.setEndTime(rideRecord.getEndTime());
            db.setMileage(rideRecord.getMileage());
            db.setTotalTime(rideRecord.getTotalTime());
            db.setStartLon(rideRecord.getStartLon());
            db.setStartLat(rideRecord.getStartLat());
            db.setEndLon(rideRecord.getEndLon());
            db.setEndLat(rideRecord.getEndLat());
            db.setHighestSpeed(rideRecord.getHighestSpeed());
            db.setAverageSpeed(rideRecord.getAverageSpeed());
            db.setCcuSn(rideRecord.getCcuSn());
            // Adding to an unmanaged RealmList only holds the object in memory; it is not
            // persisted until the caller stores it.
            list.add(db);
        }
        return list;
    }

    /**
     * Copies seven fields, from ueSn to orderId, into new UeInfoDb objects. Both mac and mac2 are
     * carried over separately.
     */
    public static RealmList<UeInfoDb> convertUeInfo2UeInfoDb(List<UeInfo> ueInfos) {
        RealmList<UeInfoDb> list = new RealmList<>();
        for (UeInfo ueInfo : ueInfos) {
            UeInfoDb infoDb = new UeInfoDb();
            infoDb.setUeSn(ueInfo.getUeSn());
            infoDb.setMac(ueInfo.getMac());
            infoDb.setMac2(ueInfo.getMac2());
            infoDb.setNickname(ueInfo.getNickname());
            infoDb.setPhotoUrl(ueInfo.getPhotoUrl());
            infoDb.setVehicleTypeId(ueInfo.getVehicleTypeId());
            infoDb.setOrderId(ueInfo.getOrderId());
            list.add(infoDb);
        }
        return list;
    }

    /**
     * Mirror of convertUeInfo2UeInfoDb over the same seven fields, so a round trip through both
     * methods keeps those values.
     */
    public static List<UeInfo> convertUeInfoDb2UeInfo(RealmList<UeInfoDb> infoDbs) {
        List<UeInfo> list = new ArrayList<>();
        for (UeInfoDb infoDb : infoDbs) {
            UeInfo ueInfo = new UeInfo();
            ueInfo.setUeSn(infoDb.getUeSn());
            ueInfo.setMac(infoDb.getMac());
            ueInfo.setMac2(infoDb.getMac2());
            ueInfo.setNickname(infoDb.getNickname());
            ueInfo.setPhotoUrl(infoDb.getPhotoUrl());
            ueInfo.setVehicleTypeId(infoDb.getVehicleTypeId());
            ueInfo.setOrderId(infoDb.getOrderId());
            list.add(ueInfo);
        }
        return list;
    }

    /**
     * Copies id, content, messageType and createTime. For example, two beans give a RealmList of
     * two MsgDb in the same order.
     */
    public static RealmList<MsgDb> convertMsgBean2MsgDb(List<MsgBean> msgBeans) {
        RealmList<MsgDb> list = new RealmList<>();
        for (MsgBean msgBean : msgBeans) {
            MsgDb msgDb = new MsgDb();
            msgDb.setId(msgBean.getId());
            msgDb.setContent(msgBean.getContent());
            msgDb.setMessageType(msgBean.getMessageType());
            msgDb.setCreateTime(msgBean.getCreateTime());
            list.add(msgDb);
        }
        return list;
    }

    public static List<MsgBean> convertMsgDb2MsgBean(RealmList<MsgDb> msgDbs) {
        List<MsgBean> list = new ArrayList<MsgBean>();
        for (MsgDb msgDb : msgDbs) {
            MsgBean msgBean = new MsgBean();
            msgBean.setId(msgDb.getId());
            msgBean.setContent(msgDb.getContent());
            msgBean.setMessageType(msgDb.getMessageType());
            msgBean.setCreateTime(msgDb.getCreateTime());
            list.add(msgBean);
        }
        return list;
    }

    /**
     * Each statistic keeps only its time and miles. For example, [(t1, 5), (t2, 3)] gives two
     * RideMilesDB entries holding those same pairs.
     */
    public static RealmList<RideMilesDB> convertRideMiles2RideMilesDB(List<RideMilesStatistic> statistics) {
        RealmList<RideMilesDB> records = new RealmList<RideMilesDB>();
        for (RideMilesStatistic statistic : statistics) {
            RideMilesDB db = new RideMilesDB();
            db.setTime(statistic.getTime());
            db.setMiles(statistic.getMiles());
            records.add(db);
        }
        return records;
    }

    public static List<RideMilesStatistic> convertRideMilesDB2RideMiles(RealmList<RideMilesDB> records) {
        List<RideMilesStatistic> statistics = new ArrayList<RideMilesStatistic>();
        for (RideMilesDB db : records) {
            RideMilesStatistic statistic = new RideMilesStatistic();
            statistic.setTime(db.getTime());
            statistic.setMiles(db.getMiles());
            statistics.add(statistic);
        }
        return statistics;
    }

    /**
     * Same pattern as the mileage mapper, with speed in place of miles.
     */
    public static RealmList<RideSpeedDB> convertRideSpeed2RideSpeedDB(List<RideSpeedStatistic> statistics) {
        RealmList<RideSpeedDB> records = new RealmList<RideSpeedDB>();
        for (RideSpeedStatistic statistic : statistics) {
            RideSpeedDB db = new RideSpeedDB();
            db.setTime(statistic.getTime());
            db.setSpeed(statistic.getSpeed());
            records.add(db);
        }
        return records;
    }

    /**
     * An empty RealmList gives an empty ArrayList, never null.
     */
    public static List<RideSpeedStatistic> convertRideSpeedDB2RideSpeed(RealmList<RideSpeedDB> records) {
        List<RideSpeedStatistic> statistics = new ArrayList<RideSpeedStatistic>();
        for (RideSpeedDB db : records) {
            RideSpeedStatistic statistic = new RideSpeedStatistic();
            statistic.setTime(db.getTime());
            statistic.setSpeed(db.getSpeed());
            statistics.add(statistic);
        }
        return statistics;
    }
}
