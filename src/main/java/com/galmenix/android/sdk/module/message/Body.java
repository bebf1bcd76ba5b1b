package com.galmenix.android.sdk.module.message;

/**
 * The head of a pushed SDK message: its command.
 */
public class Body {
    public String command;
}
