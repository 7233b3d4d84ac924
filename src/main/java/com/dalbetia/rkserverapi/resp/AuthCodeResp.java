/*
 * Answer with the state and message from BaseResp plus data holding one AuthCode, a wrapper whose
 * only field is the code string.
 */
package com.dalbetia.rkserverapi.resp;

public class AuthCodeResp extends BaseResp {

    private AuthCode data;

    public AuthCode getData() {
        return data;
    }

    public void setData(AuthCode data) {
        this.data = data;
    }

    public static class AuthCode {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
