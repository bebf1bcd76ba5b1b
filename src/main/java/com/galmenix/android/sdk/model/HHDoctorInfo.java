package com.galmenix.android.sdk.model;

import java.io.Serializable;

/**
 * A doctor (the cards show name, hospital, department, title and photo).
 */
public class HHDoctorInfo implements Serializable {
    public String name;
    public String hospital;
    public String department;
    public String title;
    public String photourl;
}
