/*
 * Answer listing SimChargeOrder entries under list; the entries are Realm classes, so the received
 * objects can be stored as they are.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.po.SimChargeOrder;
import java.util.List;

public class SimChargeOrderResp extends BaseResp {

    private List<SimChargeOrder> list;

    public List<SimChargeOrder> getList() {
        return list;
    }

    public void setList(List<SimChargeOrder> list) {
        this.list = list;
    }
}
