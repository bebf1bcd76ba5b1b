package com.galmenix.android.sdk.module.drug.rx;

import java.util.Calendar;

/**
 * Facts read off a Chinese ID card number.
 */
public class IdCardUtils {

    /** Whether the holder is 7 or older, the age from which prescription drugs are sold online. */
    public static boolean isRxAge(String idCard) {
        if (idCard == null || idCard.length() != 18) return false;
        try {
            int year = Integer.parseInt(idCard.substring(6, 10));
            int month = Integer.parseInt(idCard.substring(10, 12));
            int day = Integer.parseInt(idCard.substring(12, 14));
            Calendar seventh = Calendar.getInstance();
            seventh.clear();
            seventh.set(year + 7, month - 1, day);
            return !seventh.after(Calendar.getInstance());
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
