/*
 * Answer listing the SimChargeProduct catalogue under list, whose ids are the values
 * SimChargeOrder.productId refers to.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.po.SimChargeProduct;
import java.util.List;

public class SimChargeProductResp extends BaseResp {

    private List<SimChargeProduct> list;

    public List<SimChargeProduct> getList() {
        return list;
    }

    public void setList(List<SimChargeProduct> list) {
        this.list = list;
    }
}
