package com.galmenix.android.sdk.module.card.entity;

import java.util.List;

/**
 * The card messages the server holds for the user.
 */
public class CardList {
    public List<CardMessageInfo> list;
}
