/*
 * Answer with BaseResp's state and message and a Token under data, the same Realm class that is
 * stored locally.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.po.Token;

public class TokenResp extends BaseResp {

    private Token data;

    public Token getData() {
        return data;
    }

    public void setData(Token data) {
        this.data = data;
    }
}
