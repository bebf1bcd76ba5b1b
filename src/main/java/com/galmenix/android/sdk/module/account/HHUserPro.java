/*
 * Gson fills this serializable profile from the server's JSON by field name. Its product says
 * whether experts can be booked and lists its rights. containMoreFunction is true when at least
 * one right is flagged for the more-functions menu.
 */
package com.galmenix.android.sdk.module.account;

import java.io.Serializable;
import java.util.List;

/**
 * A user or family member as the SDK server gives it.
 */
public class HHUserPro implements Serializable {
    public long uuid;
    public String userToken;
    public String name;
    public String photourl;
    public String sex;
    public String pid;
    public String relation;
    public String phoneNum;
    public String cardInfo;
    public long birthday;
    public boolean auth;
    public boolean isAccount;
    public Product product;

    /** The product (service package) the user holds. */
    public static class Product implements Serializable {
        public boolean canOrderExpert;
        public List<VipRight> productRightsList;

        public boolean containMoreFunction() {
            // A missing rights list gives false, and so does an empty one once the loop finds
            // nothing.
            if (productRightsList == null) return false;
            for (VipRight right : productRightsList) {
                if (right.canShowInMoreFunction()) return true;
            }
            return false;
        }
    }
}
