/*
 * Checks the format, the birth date and the check character in that order, returning false at the
 * first failure; no step throws.
 */
package com.selbetor.model.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Mainland resident ID card numbers: 18 characters, a real birth date, and the check character. */
public class IDCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    public static boolean isValidateIDCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 30 February instead of rolling them
        // over; births before 1900 or in the future also fail.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken modulo 11, indexes CHECK: for example, a
        // sum of 189 leaves 2 and needs X, which is accepted in either case.
        return CHECK.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
