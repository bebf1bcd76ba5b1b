/*
 * Describes one released version of an app: its AppType, numeric code and display name, a note and
 * a url.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.AppType;
import java.io.Serializable;

public class AppVersion implements Serializable {
    /**
     * Null when unset; AppType has a single constant.
     */
    private AppType appType;
    /**
     * versionCode is the comparable number, while versionName is free text; the code is 0 when
     * unset.
     */
    private int versionCode;
    private String versionName;
    private String note;
    private String url;

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
