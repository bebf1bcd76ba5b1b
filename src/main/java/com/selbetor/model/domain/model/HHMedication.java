/*
 * Holds one medication as a name and a free-text remark, with identity-based equality inherited
 * from Object.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class HHMedication implements Serializable {
    private String name;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
