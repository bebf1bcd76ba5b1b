package com.selbetor.model.domain.enumutil;

/** The video-doctor service an account belongs to (stored as its ordinal). */
public enum HHAccountType {
    dtp, yuanyuan
}
