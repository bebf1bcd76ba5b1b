package com.galmenix.android.sdk.module.account;

import java.io.Serializable;

/**
 * One right of the user's product (a service the product includes).
 */
public class VipRight implements Serializable {
    public String code;
    public String icon;
    public String title;
    public String url;
    public boolean showInMoreFunction;

    public boolean canShowInMoreFunction() {
        return showInMoreFunction;
    }
}
