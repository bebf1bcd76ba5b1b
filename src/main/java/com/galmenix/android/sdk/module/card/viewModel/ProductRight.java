package com.galmenix.android.sdk.module.card.viewModel;

import java.io.Serializable;

/**
 * One right of a bought product, as the product card lists it.
 */
public class ProductRight implements Serializable {
    public String icon;
    public String title;
    public boolean checkExpire;
}
