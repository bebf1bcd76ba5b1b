// Stand-in for iText 5's com.itextpdf.text.pdf.PdfContentByte (iText 5 is under the AGPL and not
// taken): a thin layer handing on to OpenPDF's com.lowagie.text.pdf.PdfContentByte.
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;

public class PdfContentByte {
    public static final int ALIGN_CENTER = com.lowagie.text.pdf.PdfContentByte.ALIGN_CENTER;
    public static final int ALIGN_LEFT = com.lowagie.text.pdf.PdfContentByte.ALIGN_LEFT;
    public static final int ALIGN_RIGHT = com.lowagie.text.pdf.PdfContentByte.ALIGN_RIGHT;

    private final com.lowagie.text.pdf.PdfContentByte content;

    /**
     * Built only by this stub's PdfWriter around OpenPDF's content, unlike iText 5, whose
     * PdfContentByte has a public constructor that takes a PdfWriter.
     */
    PdfContentByte(com.lowagie.text.pdf.PdfContentByte content) {
        this.content = content;
    }

    public void beginText() {
        content.beginText();
    }

    public void endText() {
        content.endText();
    }

    public void sanityCheck() {
        content.sanityCheck();
    }

    public void setFontAndSize(BaseFont font, float size) {
        content.setFontAndSize(font.font, size);
    }

    public void showTextAligned(int alignment, String text, float x, float y, float rotation) {
        content.showTextAligned(alignment, text, x, y, rotation);
    }

    public void setColorStroke(BaseColor color) {
        content.setColorStroke(color);
    }

    public void setLineWidth(float width) {
        content.setLineWidth(width);
    }

    public void moveTo(float x, float y) {
        content.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        content.lineTo(x, y);
    }

    public void stroke() {
        content.stroke();
    }
}
