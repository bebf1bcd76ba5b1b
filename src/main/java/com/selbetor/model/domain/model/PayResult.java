/*
 * Wraps a raw result map and keeps only its resultStatus entry.
 */
package com.selbetor.model.domain.model;

import java.util.Map;

/** The result map that Alipay's payV2 returns. */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A null map, or a map without a resultStatus key, leaves the status null, and no
        // reference to the map is kept.
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
