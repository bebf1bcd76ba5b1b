/*
 * Turns an exception into a ResultPassHelper whose name is always "error" and whose value is
 * picked by searching the exception's localized message for fixed substrings. Both methods start
 * from a timeout default and test substrings in a fixed order, so the first match wins. parse
 * returns short codes and parsException returns Chinese message text.
 */
package com.selbetor.ecgvideo.utils;

import android.text.TextUtils;

import com.selbetor.model.domain.model.ResultPassHelper;

public class ParseExcepiton {
    public ParseExcepiton() {
    }

    /**
     * For example, a message containing "401" gives "oauth_token_error" and "400 Bad Request"
     * gives "400bad_request". Any message that matches no branch keeps "timeout".
     */
    public static ResultPassHelper parse(Exception e) {
        ResultPassHelper helper = new ResultPassHelper();
        helper.setName("error");
        helper.setValue("timeout");
        // Null and empty messages are tested first, so the later contains calls never run on a
        // null message.
        if (e == null) {
            helper.setName("error");
            helper.setValue("timeout");
        } else if (TextUtils.isEmpty(e.getLocalizedMessage())) {
            helper.setName("error");
            helper.setValue("timeout");
        } else if (e.getLocalizedMessage().contains("404 Not Found")) {
            helper.setName("error");
            helper.setValue("timeout");
        } else if (e.getLocalizedMessage().contains("failed to connect to")) {
            helper.setName("error");
            helper.setValue("timeout");
        } else if (e.getLocalizedMessage().contains("400 Bad Request")) {
            helper.setName("error");
            helper.setValue("400bad_request");
        } else if (e.getLocalizedMessage().contains("401")) {
            helper.setName("error");
            helper.setValue("oauth_token_error");
        } else if (e.getLocalizedMessage().contains("500 Internal Server Error")) {
            helper.setName("error");
            helper.setValue("timeout");
        }

        return helper;
    }

    /**
     * Checks the same substrings in the same order as parse, plus "Unable to resolve host" before
     * "401". Only the "401" case returns the same value as parse.
     */
    public static ResultPassHelper parsException(Exception e) {
        ResultPassHelper helper = new ResultPassHelper();
        helper.setName("error");
        helper.setValue("网络连接超时");
        if (e == null) {
            helper.setName("error");
            helper.setValue("网络连接超时");
        } else if (TextUtils.isEmpty(e.getLocalizedMessage())) {
            helper.setName("error");
            helper.setValue("网络连接超时");
        } else if (e.getLocalizedMessage().contains("404 Not Found")) {
            helper.setName("error");
            helper.setValue("连接不到服务器，请稍候再试");
        } else if (e.getLocalizedMessage().contains("failed to connect to")) {
            helper.setName("error");
            helper.setValue("连接不上服务器，请确保网络是否良好");
        } else if (e.getLocalizedMessage().contains("400 Bad Request")) {
            helper.setName("error");
            helper.setValue("连接不上服务器，请确保网络是否良好");
        } else if (e.getLocalizedMessage().contains("Unable to resolve host")) {
            helper.setName("error");
            helper.setValue("连接不上服务器，请确保网络是否良好");
        } else if (e.getLocalizedMessage().contains("401")) {
            helper.setName("error");
            helper.setValue("oauth_token_error");
        } else if (e.getLocalizedMessage().contains("500 Internal Server Error")) {
            helper.setName("error");
            helper.setValue("服务器出错，请稍候重试");
        }

        return helper;
    }
}
