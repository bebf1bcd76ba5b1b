// Stand-in for iText 5's com.itextpdf.text.pdf.TextField (iText 5 is under the AGPL and not taken): a
// thin layer handing on to OpenPDF's com.lowagie.text.pdf.TextField.
package com.itextpdf.text.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;

import java.io.IOException;

public class TextField {
    public static final int REQUIRED = com.lowagie.text.pdf.TextField.REQUIRED;
    public static final int MULTILINE = com.lowagie.text.pdf.TextField.MULTILINE;

    private final com.lowagie.text.pdf.TextField field;

    public TextField(PdfWriter writer, Rectangle box, String fieldName) {
        field = new com.lowagie.text.pdf.TextField(writer.writer, box, fieldName);
    }

    public void setTextColor(BaseColor textColor) {
        field.setTextColor(textColor);
    }

    public void setFontSize(float fontSize) {
        field.setFontSize(fontSize);
    }

    public void setFont(BaseFont font) {
        field.setFont(font.font);
    }

    public void setText(String text) {
        field.setText(text);
    }

    public void setAlignment(int alignment) {
        field.setAlignment(alignment);
    }

    public void setOptions(int options) {
        field.setOptions(options);
    }

    public void setRotation(int rotation) {
        field.setRotation(rotation);
    }

    /** The form field to hand to PdfWriter.addAnnotation. */
    public com.lowagie.text.pdf.PdfFormField getTextField() throws IOException, DocumentException {
        try {
            // Returns OpenPDF's PdfFormField rather than iText 5's, so only this stub's PdfWriter
            // takes it, and OpenPDF's DocumentException is wrapped.
            return field.getTextField();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
