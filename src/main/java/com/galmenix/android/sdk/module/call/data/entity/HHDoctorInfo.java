package com.galmenix.android.sdk.module.call.data.entity;

import java.io.Serializable;

/**
 * A doctor as cards show it.
 */
public class HHDoctorInfo implements Serializable {
    public String name;
    public String hospital;
    public String department;
    public String title;
    public String photourl;
}
