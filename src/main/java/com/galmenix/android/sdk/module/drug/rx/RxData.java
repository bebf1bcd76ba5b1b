package com.galmenix.android.sdk.module.drug.rx;

import java.io.Serializable;

/**
 * A drug order as the purchase screens carry it.
 */
public class RxData implements Serializable {
    public long patientUUID;
    public int mDrugCount;
    public boolean rx;
    public String mDrugOrderId;
    public String mRecordId;
    public String mBtnStr;
    public String cartUrl;
    /** The delivery platform's purchase page. */
    public String mEleData;
    public long mMessageId;
    public boolean isEle;
}
