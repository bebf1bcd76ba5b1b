package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer library's page callback (a renderer, not rebuilt here); never called. */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
