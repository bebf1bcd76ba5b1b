/* Stand-in for the Hyphenate (EaseMob) IM SDK: error codes of its callbacks. */
package com.hyphenate;

public class EMError {
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
}
