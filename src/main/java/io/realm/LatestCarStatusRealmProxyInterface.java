/*
 * Declares one getter and one setter per stored field of LatestCarStatus, each named realmGet$ or
 * realmSet$ followed by the exact field name and using the field's Java type. Realm's generated
 * proxy implements them so that reads and writes on a managed object go to its stored row.
 * Renaming or retyping a model field changes the matching pair here.
 */
package io.realm;

/**
 * The accessors of LatestCarStatus's fields, which Realm's generated proxy of LatestCarStatus implements.
 */
public interface LatestCarStatusRealmProxyInterface {
    /**
     * RealmStoreTest saves, queries and deletes statuses by this serial value.
     */
    String realmGet$ueSn();
    void realmSet$ueSn(String ueSn);
    /**
     * A float. RealmStoreTest saves 48 and then 60 under one serial and reads back 60.
     */
    float realmGet$voltage();
    void realmSet$voltage(float voltage);
    int realmGet$totalMiles();
    void realmSet$totalMiles(int totalMiles);
    double realmGet$todayMiles();
    void realmSet$todayMiles(double todayMiles);
    int realmGet$soh();
    void realmSet$soh(int soh);
    int realmGet$remainCapacity();
    void realmSet$remainCapacity(int remainCapacity);
    int realmGet$fault();
    void realmSet$fault(int fault);
    /**
     * RealmStoreTest changes this through the app's RealmManager.updateFault and reads the new
     * text back.
     */
    String realmGet$faultDescription();
    void realmSet$faultDescription(String faultDescription);
    /**
     * Times such as this one and lastLocTime are stored as strings, so any parsing into dates
     * happens outside the store.
     */
    String realmGet$updateTime();
    void realmSet$updateTime(String updateTime);
    int realmGet$lockStatus();
    void realmSet$lockStatus(int lockStatus);
    String realmGet$address();
    void realmSet$address(String address);
    /**
     * Coordinates are stored as doubles.
     */
    double realmGet$lon();
    void realmSet$lon(double lon);
    double realmGet$lat();
    void realmSet$lat(double lat);
    int realmGet$gpsSatellite();
    void realmSet$gpsSatellite(int gpsSatellite);
    String realmGet$lastLocTime();
    void realmSet$lastLocTime(String lastLocTime);
    int realmGet$onlineStatus();
    void realmSet$onlineStatus(int onlineStatus);
    int realmGet$locationType();
    void realmSet$locationType(int locationType);
    String realmGet$horizontalAccuracy();
    void realmSet$horizontalAccuracy(String horizontalAccuracy);
    int realmGet$serviceStatus();
    void realmSet$serviceStatus(int serviceStatus);
    /**
     * The only byte-array field in the model.
     */
    byte[] realmGet$imei();
    void realmSet$imei(byte[] imei);
    String realmGet$rentalFlag();
    void realmSet$rentalFlag(String rentalFlag);
    String realmGet$source();
    void realmSet$source(String source);
    String realmGet$dayTotalPower();
    void realmSet$dayTotalPower(String dayTotalPower);
    String realmGet$totalPower();
    void realmSet$totalPower(String totalPower);
    int realmGet$bcuControl();
    void realmSet$bcuControl(int bcuControl);
    float realmGet$current();
    void realmSet$current(float current);
    String realmGet$remainderRange();
    void realmSet$remainderRange(String remainderRange);
    String realmGet$electricityConsumption();
    void realmSet$electricityConsumption(String electricityConsumption);
    int realmGet$bcuStatus();
    void realmSet$bcuStatus(int bcuStatus);
}
