// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText 5 is under the AGPL and not taken): a
// thin layer handing on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {
    final com.lowagie.text.pdf.PdfWriter writer;
    private PdfContentByte directContent;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer) {
        this.writer = writer;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document, os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** The page's content over the text; OpenPDF hands it out once the document is open. */
    public PdfContentByte getDirectContent() {
        if (directContent == null) directContent = new PdfContentByte(writer.getDirectContent());
        return directContent;
    }

    public void addAnnotation(com.lowagie.text.pdf.PdfAnnotation annotation) {
        writer.addAnnotation(annotation);
    }
}
