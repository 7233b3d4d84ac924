/*
 * Response body for trade payment orders: BaseResp's common fields plus the orders in a list.
 */
package com.dalbetia.rkserverapi.resp;

import java.util.List;

public class TradePaymentOrderResp extends BaseResp {

    private List<TradePaymentOrder> list;

    public List<TradePaymentOrder> getList() {
        return list;
    }

    public void setList(List<TradePaymentOrder> list) {
        this.list = list;
    }
}
