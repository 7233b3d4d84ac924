/*
 * Answer listing EbikeUser entries under list, without BaseResp's state and message.
 */
package com.dalbetia.rkserverapi.resp;

import com.dalbetia.rkserverapi.model.EbikeUser;
import java.util.List;

public class GetEbikeUsersResp {

    private List<EbikeUser> list;

    public List<EbikeUser> getList() {
        return list;
    }

    public void setList(List<EbikeUser> list) {
        this.list = list;
    }
}
