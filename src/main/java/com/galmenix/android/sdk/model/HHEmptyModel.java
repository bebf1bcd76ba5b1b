package com.galmenix.android.sdk.model;

/**
 * An answer whose content is not read.
 */
public class HHEmptyModel {
}
