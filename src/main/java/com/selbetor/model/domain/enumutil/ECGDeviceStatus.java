/*
 * Lifecycle states of an ECG device, each with a display label exposed through NamedObject;
 * getStatus maps a stored name back to a constant.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum ECGDeviceStatus implements NamedObject {
    inventory("库存"),
    output("中间商"),
    second_repo("二级库"),
    sold("卖出"),
    rented("服务"),
    specimen("样机"),
    unbind("解绑"),
    maintain("维修"),
    refund("退库"),
    invalid("作废"),
    rentViolation("违反租赁合约");

    private String text;

    private ECGDeviceStatus(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Returns null rather than throwing for a null or unmatched name; matching is exact, so
     * "second_repo" works but "secondRepo" gives null.
     */
    public static ECGDeviceStatus getStatus(String name) {
        ECGDeviceStatus status = null;
        try {
            status = ECGDeviceStatus.valueOf(name);
        } catch (Exception ex) {

        }
        return status;
    }
}
