/*
 * Stand-in for the Alipay client SDK's PayTask (a billing service that cannot be had here).
 * No payment can be made: an empty order is answered as an order error ("4000"), any other as
 * not paid, cancelled by the user ("6001"). It never answers "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        boolean emptyOrder = orderInfo == null || orderInfo.trim().isEmpty();
        result.put("resultStatus", emptyOrder ? "4000" : "6001");
        result.put("memo", emptyOrder ? "订单信息错误" : "用户取消");
        result.put("result", "");
        return result;
    }
}
