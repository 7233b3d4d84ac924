/*
 * Answer listing PayGood entries under list, beside BaseResp's state and message.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.po.PayGood;
import java.util.List;

public class PayGoodResp extends BaseResp {

    private List<PayGood> list;

    public List<PayGood> getList() {
        return list;
    }

    public void setList(List<PayGood> list) {
        this.list = list;
    }
}
