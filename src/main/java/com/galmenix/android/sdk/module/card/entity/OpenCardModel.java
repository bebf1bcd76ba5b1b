package com.galmenix.android.sdk.module.card.entity;

/**
 * The server's answer to opening a card: the page to show, when it gives one.
 */
public class OpenCardModel {
    public String forwardUrl;
}
