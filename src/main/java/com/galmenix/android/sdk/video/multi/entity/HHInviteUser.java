package com.galmenix.android.sdk.video.multi.entity;

import java.io.Serializable;

/**
 * A user invited into a multi-party call: the SDK user token, with the name and photo to show.
 */
public class HHInviteUser implements Serializable {
    public final String userToken;
    public String nickName;
    public String photoUrl;

    public HHInviteUser(String userToken) {
        this.userToken = userToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
