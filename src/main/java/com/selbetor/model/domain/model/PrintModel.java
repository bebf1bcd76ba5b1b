/*
 * An immutable value whose five fields are all final and set once in the constructor, so changing
 * a line's text or position means building a new PrintModel.
 */
package com.selbetor.model.domain.model;

/** One line of text drawn on a report page. */
public class PrintModel {
    /**
     * A plain int; this class does not limit it to any set of values.
     */
    private final int align;
    private final String content;
    private final float textSize;
    private final float x;
    private final float y;

    public PrintModel(int align, String content, float textSize, float x, float y) {
        this.align = align;
        this.content = content;
        this.textSize = textSize;
        this.x = x;
        this.y = y;
    }

    public int getAlign() {
        return align;
    }

    public String getContent() {
        return content;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
