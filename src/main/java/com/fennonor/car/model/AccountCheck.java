package com.fennonor.car.model;

import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.model.UserInfo;

/**
 * The user and the account fetched together, to decide whether real name, deposit and balance
 * allow renting a vehicle.
 */
public class AccountCheck {

    private UserInfo userInfo;
    private AccountDetail accountDetail;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public AccountDetail getAccountDetail() {
        return accountDetail;
    }

    public void setAccountDetail(AccountDetail accountDetail) {
        this.accountDetail = accountDetail;
    }
}
