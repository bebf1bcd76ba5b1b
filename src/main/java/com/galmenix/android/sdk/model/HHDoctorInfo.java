package com.galmenix.android.sdk.model;

import java.io.Serializable;

/**
 * A doctor (the cards show name, hospital, department, title and photo; a call also needs the
 * doctor's NIM login, id, licence image and service type: "quanke" general or "zhuanke" specialist).
 */
public class HHDoctorInfo implements Serializable {
    public String name;
    public String hospital;
    public String department;
    public String title;
    public String photourl;
    public String doctorid;
    public String license;
    public String serviceTypeStatus;
    public HHLoginModel login;
}
