package com.selbetor.ecgvideo.utils;

import java.io.IOException;
import java.io.Writer;

/** Writes int arrays as text. */
public class IntArrayWriteStream {
    private final Writer writer;

    public IntArrayWriteStream(Writer writer) {
        this.writer = writer;
    }

    /** The values, each followed by the separator. */
    public void write(int[] values, String separator) throws IOException {
        for (int value : values) {
            writer.write(Integer.toString(value));
            writer.write(separator);
        }
    }

    public void write(String text) throws IOException {
        writer.write(text);
    }
}
