package io.realm;

/**
 * The accessors of UeCacheInfo's fields, which Realm's generated proxy of UeCacheInfo implements.
 */
public interface UeCacheInfoRealmProxyInterface {
    String realmGet$ueSn();
    void realmSet$ueSn(String ueSn);
    String realmGet$picUriString();
    void realmSet$picUriString(String picUriString);
    String realmGet$nickName();
    void realmSet$nickName(String nickName);
}
