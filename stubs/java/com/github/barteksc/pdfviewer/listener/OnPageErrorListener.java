package com.github.barteksc.pdfviewer.listener;

/** Stand-in for the PDF viewer library's page error callback (a renderer, not rebuilt here); never called. */
public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
