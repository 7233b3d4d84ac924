/*
 * Answer listing EbikeStore entries under list; it has no BaseResp state or message to check.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.model.EbikeStore;
import java.util.List;

public class GetEbikeStoresResp {

    private List<EbikeStore> list;

    public List<EbikeStore> getList() {
        return list;
    }

    public void setList(List<EbikeStore> list) {
        this.list = list;
    }
}
