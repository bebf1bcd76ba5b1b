/*
 * Two-valued outcome flag whose constant names are its serialized form.
 */
package com.selbetor.model.domain.enumutil;

public enum CommonStatus {
    success, failed
}
