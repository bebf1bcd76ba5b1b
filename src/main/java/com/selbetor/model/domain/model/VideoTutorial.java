/*
 * Serializable tutorial entry with an id, name, description, url and a thumbnail byte array. An
 * int sortNo alone decides ordering through compareTo, so sorting a list of these arranges them by
 * ascending sortNo.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class VideoTutorial implements Serializable, Comparable<VideoTutorial> {
    private Long id;
    /**
     * Defaults to 0 when never set, so unset entries sort before any entry with a positive number.
     */
    private int sortNo;
    private String name;
    private String description;
    private String url;
    private byte[] thumbnail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** Tutorials in their list order. */
    @Override
    public int compareTo(VideoTutorial o) {
        // Integer.compare avoids the overflow a subtraction could hit; for example, sortNo 2
        // against 5 gives a negative result, so 2 comes first, and equal numbers compare as 0.
        return Integer.compare(sortNo, o.sortNo);
    }
}
