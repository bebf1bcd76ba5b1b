/*
 * Holds a doctor's department and name as two plain strings, serializable so it can travel inside
 * an HHMedicalRecordSummaryData.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class HHMedicalRecordDoctorData implements Serializable {
    private String dept;
    private String name;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
