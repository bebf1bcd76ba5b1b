/*
 * Three doctor title ranks, each holding a display label that getText returns.
 */
package com.selbetor.model.domain.enumutil;

public enum DoctorTitle {
    senior("主任医师"),
    associate("副主任医师"),
    attending("主治医师");

    private String _text;
    DoctorTitle(String text)
    {
        _text = text;
    }
    public String getText()
    {
        return _text;
    }
}
