package com.galmenix.android.sdk.module.video.avchat.data;

import java.io.Serializable;

/**
 * The server's evaluation question after a call, with its two answers.
 */
public class Question implements Serializable {
    public long id;
    public String content;
    public String answerOne;
    public String answerTwo;
}
