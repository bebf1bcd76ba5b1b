package com.galmenix.android.sdk.module.drug.ele;

import com.galmenix.android.sdk.module.card.CardParser;

/**
 * The delivery platform's purchase page of a drug order.
 */
public class EleData {

    public static String getEleUrl(CardParser.DrugJson json) {
        return json == null ? null : json.cartUrl;
    }
}
