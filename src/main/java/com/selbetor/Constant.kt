/*
 * Holds shared string constants: keys that pages use to pass patient, ID card, ECG-sending and
 * payment-type values, plus the FileProvider authority string.
 */
package com.selbetor

object Constant{

    const val VIDEO_DOCTOR_PAGE_PATIENT_LEVEL = "VIDEO_DOCTOR_PAGE_PATIENT_ID_LEVEL"

    const val VIDEO_DOCTOR_PAGE_PATIENT_ID_NO_KEY = "VIDEO_DOCTOR_PAGE_PATIENT_ID_NO"

    const val VIDEO_DOCTOR_PAGE_ID_CARD_NO_KEY = "VIDEO_DOCTOR_PAGE_ID_CARD_NO"

    const val VIDEO_DOCTOR_PAGE_PATIENT_IS_SEND_ECG_DATA = "VIDEO_DOCTOR_PAGE_PATIENT_IS_SEND_ECG_DATA"

    /** 微信支付 pageKey */
    const val WX_PAY_PAGE_PAY_TYPE_KEY = "WX_PAY_PAGE_PAY_TYPE_KEY"

    /** FileProvider.authorities */
    const val FILE_PROVIDER = "com.selbetor.ecgvideo.fileprovider"

}
