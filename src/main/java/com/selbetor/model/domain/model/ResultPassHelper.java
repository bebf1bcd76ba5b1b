/*
 * Serializable pair of strings that can be built empty, built from both values, or filled through
 * setters; neither field is checked, so either may be null.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

/** The server's plain answer: a name ("success", "error", "exist", ...) and a value. */
public class ResultPassHelper implements Serializable {
    private String name;
    private String value;

    public ResultPassHelper() {
    }

    public ResultPassHelper(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Overwrites both fields and returns this same object, so one instance can be refilled and
     * handed back in a single expression.
     */
    public ResultPassHelper setProps(String name, String value) {
        this.name = name;
        this.value = value;
        return this;
    }
}
