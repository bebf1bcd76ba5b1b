/*
 * Reasons for unbinding a device; one constant is defined.
 */
package com.selbetor.model.domain.enumutil;

public enum UnbindReason {
    user_change_device
}
