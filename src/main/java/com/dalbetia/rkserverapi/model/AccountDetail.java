/*
 * Realm-persisted account record: extending RealmObject lets Realm store and query it, and every
 * field has a plain getter and setter with no checks or derived values. Money amounts are mixed in
 * type, with the balances as float and the income, expense and settAmount totals as int, so code
 * combining them must convert explicitly.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

/**
 * For an instance managed by Realm, data goes through the accessors, which Realm's generated
 * subclass overrides; reading the fields directly on such an instance would see defaults.
 */
public class AccountDetail extends RealmObject{

    private long id;
    /**
     * Both timestamps are kept as raw strings; nothing here parses or checks their format.
     */
    private String createTime;
    private String modifyTime;
    /**
     * Stored as given; nothing in this class increments or compares it.
     */
    private int version;
    private String accountNo;
    /**
     * float amounts carry binary rounding, so a value such as 0.1 is held only approximately.
     */
    private float balance;
    private float unbalance;
    private float securityMoney;
    private String status;
    /**
     * These four totals are int, unlike the float balances above, so a fractional amount cannot be
     * stored in them.
     */
    private int totalIncome;
    private int totalExpend;
    private int todayIncome;
    private int todayExpend;
    private String accountType;
    private int settAmount;
    /**
     * Plain string reference to a user; no Realm relation is declared.
     */
    private String userNo;
    //1的青春版 资金解冻剩余的
    private float unlockBalance;
    //1的青春版 虚拟账户的余额
    private float virtualBalance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getUnbalance() {
        return unbalance;
    }

    public void setUnbalance(float unbalance) {
        this.unbalance = unbalance;
    }

    public float getSecurityMoney() {
        return securityMoney;
    }

    public void setSecurityMoney(float securityMoney) {
        this.securityMoney = securityMoney;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(int totalIncome) {
        this.totalIncome = totalIncome;
    }

    public int getTotalExpend() {
        return totalExpend;
    }

    public void setTotalExpend(int totalExpend) {
        this.totalExpend = totalExpend;
    }

    public int getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(int todayIncome) {
        this.todayIncome = todayIncome;
    }

    public int getTodayExpend() {
        return todayExpend;
    }

    public void setTodayExpend(int todayExpend) {
        this.todayExpend = todayExpend;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public int getSettAmount() {
        return settAmount;
    }

    public void setSettAmount(int settAmount) {
        this.settAmount = settAmount;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public float getUnlockBalance() {
        return unlockBalance;
    }

    public void setUnlockBalance(float unlockBalance) {
        this.unlockBalance = unlockBalance;
    }

    public float getVirtualBalance() {
        return virtualBalance;
    }

    public void setVirtualBalance(float virtualBalance) {
        this.virtualBalance = virtualBalance;
    }
}
