/*
 * Wraps the raw string map that a payment call returns. It copies resultStatus and memo as text
 * and parses the JSON under result into an AliPayResponse.
 */
package com.fennonor.car.model;

import android.text.TextUtils;

import com.dalbetia.rkserverapi.common.GsonTools;

import java.util.Map;

public class PayResult {

    private String resultStatus;
    private String memo;

    private AliPayResponse result;

    /**
     * A null map leaves all three fields null. Keys other than these three are ignored, and a
     * missing key leaves its field null.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                this.resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                // Only this key is parsed, through GsonTools.jsonToBean; the other two are stored
                // as plain text.
                this.result = GsonTools.jsonToBean(rawResult.get(key), AliPayResponse.class);
            } else if (TextUtils.equals(key, "memo")) {
                this.memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public AliPayResponse getResult() {
        return result;
    }
}
