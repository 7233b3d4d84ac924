/*
 * Answer with BaseResp's state and message and RideRecord entries under list rather than data.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.model.RideRecord;
import java.util.List;

public class RideRecordResp extends BaseResp {

    private List<RideRecord> list;

    public List<RideRecord> getList() {
        return list;
    }

    public void setList(List<RideRecord> list) {
        this.list = list;
    }
}
