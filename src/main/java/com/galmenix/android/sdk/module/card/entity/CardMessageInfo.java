package com.galmenix.android.sdk.module.card.entity;

import java.io.Serializable;

/**
 * A card message of the information flow: its command names the card, its content is JSON.
 */
public class CardMessageInfo implements Serializable {
    public long id;
    public String command;
    public long createTime;
    public String talkName;
    public String talkUserPic;
    public String content;
    /** 0 open, 1 done, below 0 failed. */
    public int isSuccess;
    public long patientUuid;
}
