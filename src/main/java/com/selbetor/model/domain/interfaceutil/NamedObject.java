package com.selbetor.model.domain.interfaceutil;

/** A constant with a display text. */
public interface NamedObject {
    String getText();
}
