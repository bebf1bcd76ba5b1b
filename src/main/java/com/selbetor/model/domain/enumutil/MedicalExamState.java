/*
 * Upload states of a medical exam, each with a display label for NamedObject; no null-returning
 * lookup exists here, so only valueOf converts names, and it throws on unknown ones.
 */
package com.selbetor.model.domain.enumutil;

import com.selbetor.model.domain.interfaceutil.NamedObject;

public enum MedicalExamState implements NamedObject {

    UPLOADED("已上传"), NOTUPLOAD("未上传"), NOTCOMPLETE("未完成"),PDFNOTUPLOAD("生成PDF未上传");

    private String text;

    MedicalExamState(String text){
        this.text=text;
    }

    @Override
    public String getText() {
        return text;
    }
}
