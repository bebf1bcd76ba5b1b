/*
 * One named setting answered by SelbeTorCompanySet: the short name it was looked up by, its value
 * as a string the caller parses, and a note.
 */
package com.selbetor.model.domain.model;

public class CompanySetting {
    private String shortName;
    private String value;
    private String note;

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
