package com.galmenix.android.sdk.module.card.entity;

/**
 * Who sent a card: name and icon.
 */
public class CardSenderInfo {
    public final String name;
    public final String icon;

    public CardSenderInfo(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }
}
