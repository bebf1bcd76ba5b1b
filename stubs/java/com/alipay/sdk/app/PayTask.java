package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's pay call (a pay service that can't be had here). Every order answers
 * unpaid: result status "6001", the order cancelled by the user; the app reads only "9000" as paid.
 * The last order string is kept in {@link #lastOrderInfo} for tests and the start to read.
 */
public class PayTask {

    /** The last order string any PayTask was asked to pay. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}
