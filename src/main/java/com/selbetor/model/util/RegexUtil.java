package com.selbetor.model.util;

import java.util.regex.Pattern;

public class RegexUtil {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean phone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
