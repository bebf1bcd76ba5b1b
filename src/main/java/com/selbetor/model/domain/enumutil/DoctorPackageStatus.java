/*
 * Doctor package states edit, run and history, each paired with a display label that getText
 * reads.
 */
package com.selbetor.model.domain.enumutil;

public enum DoctorPackageStatus {
    edit("编辑"),
    run("运行"),
    history("历史");

    private String _text;
    DoctorPackageStatus(String text)
    {
        _text = text;
    }
    public String getText()
    {
        return _text;
    }
}
