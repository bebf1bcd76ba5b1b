package com.galmenix.android.sdk.base.model;

/**
 * The SDK server's JSON envelope: status 200 carries {@code data}, any other status an error
 * {@code message}.
 */
public class HHModel<T> {
    public int status;
    public String message;
    public T data;
}
