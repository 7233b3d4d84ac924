/*
 * Answer with BaseResp's state and message and data holding one CarFault, whose fault is a single
 * string rather than a code or a list.
 */
package com.dalbetia.rkserverapi.resp;

public class CarFaultResp extends BaseResp {

    private CarFault data;

    public CarFault getData() {
        return data;
    }

    public void setData(CarFault data) {
        this.data = data;
    }

    public static class CarFault {
        private String fault;

        public String getFault() {
            return fault;
        }

        public void setFault(String fault) {
            this.fault = fault;
        }
    }
}
