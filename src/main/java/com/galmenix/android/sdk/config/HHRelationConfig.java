package com.galmenix.android.sdk.config;

import android.content.Context;

import com.galmenix.android.sdk.R;

/**
 * The relations a family member can have to the user.
 */
public class HHRelationConfig {

    public static String[] getAllRelations(Context context) {
        return context.getResources().getStringArray(R.array.hh_relations_all);
    }

    /** Relations of a member to a woman. */
    public static String[] getWomenRelations(Context context) {
        return context.getResources().getStringArray(R.array.hh_relations_women);
    }

    /** Relations of a member to a man. */
    public static String[] getMaleRelations(Context context) {
        return context.getResources().getStringArray(R.array.hh_relations_male);
    }

    /** Relations that say nothing of the member's sex. */
    public static String[] getOtherRelations(Context context) {
        return context.getResources().getStringArray(R.array.hh_relations_other);
    }
}
