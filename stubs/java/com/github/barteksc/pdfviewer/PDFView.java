package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

/**
 * Stand-in for the PDF viewer library's view (a renderer, not rebuilt here): a plain view that
 * draws nothing and reads no PDF. It keeps the file it was given and tells the load listener on
 * the main thread, with 0 pages (the platform's PdfRenderer reads none under Robolectric). A file
 * that can't be read is only logged. The display settings are taken and ignored.
 */
public class PDFView extends View {

    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file last loaded, or null. */
    public File getFile() {
        return file;
    }

    public class Configurator {
        private final File source;
        private OnLoadCompleteListener onLoad;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public void load() {
            if (!source.canRead()) {
                Log.e("PDFView", "cannot read " + source);
                return;
            }
            file = source;
            if (onLoad != null) {
                new Handler(Looper.getMainLooper()).post(() -> onLoad.loadComplete(0));
            }
        }
    }
}
