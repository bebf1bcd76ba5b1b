package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** Stand-in for the PDF viewer library's scroll handle (a renderer, not rebuilt here): shows nothing. */
public class DefaultScrollHandle {

    public DefaultScrollHandle(Context context) {
    }
}
