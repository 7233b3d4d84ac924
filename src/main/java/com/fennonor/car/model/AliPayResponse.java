/*
 * Holds the fields of an Alipay app payment result: the trade outcome under
 * alipay_trade_app_pay_response, plus the signature and its type. Field names keep the underscored
 * keys of that JSON. All values, amounts included, are kept as strings exactly as received.
 */
package com.fennonor.car.model;

/**
 * The "result" JSON of an Alipay payment, parsed by PayResult and sent back to the server as JSON
 * for verification.
 */
public class AliPayResponse {

    private AlipayTradeAppPayResponse alipay_trade_app_pay_response;
    /**
     * Signature of the response, with the name of its algorithm in sign_type; both are passed on
     * with the rest for the server's verification.
     */
    private String sign;
    private String sign_type;

    public AlipayTradeAppPayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public void setAlipay_trade_app_pay_response(AlipayTradeAppPayResponse alipay_trade_app_pay_response) {
        this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    /**
     * The trade fields: code and msg give the outcome of the call, out_trade_no is the merchant's
     * order number and trade_no is Alipay's own, and total_amount is the paid sum as text.
     */
    public static class AlipayTradeAppPayResponse {
        private String code;
        private String msg;
        private String app_id;
        private String out_trade_no;
        private String trade_no;
        /**
         * Kept as the decimal text received, so no floating-point rounding applies before it is
         * sent on.
         */
        private String total_amount;
        private String seller_id;
        private String charset;
        /**
         * The response's own timestamp string, not parsed here.
         */
        private String timestamp;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public void setSeller_id(String seller_id) {
            this.seller_id = seller_id;
        }

        public String getCharset() {
            return charset;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
