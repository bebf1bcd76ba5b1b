/*
 * Read or unread flag for a notification message, with no labels.
 */
package com.selbetor.model.domain.enumutil;

/**
 * Defined: NotificationMesageStatus
 *
 */
public enum NotificationMesageStatus{
    READ,UNREAD
}
