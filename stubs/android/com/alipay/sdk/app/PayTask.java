/*
 * Stand-in for the Alipay SDK's PayTask (served, but its payV2 runs the real Alipay flow): a
 * billing service. No payment can be made here, so payV2 always answers as Alipay does when the
 * user leaves the payment: resultStatus "6001" (用户中途取消), nothing paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
