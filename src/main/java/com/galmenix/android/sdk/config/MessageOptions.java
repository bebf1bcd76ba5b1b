package com.galmenix.android.sdk.config;

/**
 * Which cards and menus the SDK's message home shows.
 */
public class MessageOptions {
    public boolean hideUserCenter;
    public boolean isFilterSummary;
    public boolean isFilterMedicinal;
    public boolean enableBuyService;
}
