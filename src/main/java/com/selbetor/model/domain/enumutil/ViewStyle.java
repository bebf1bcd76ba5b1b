/*
 * Three display style names with no attached data.
 */
package com.selbetor.model.domain.enumutil;

public enum ViewStyle {
    Line,
    Scatter,
    Cure
}
