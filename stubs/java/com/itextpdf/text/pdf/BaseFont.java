// Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont (iText 5 is under the AGPL and not taken): a
// thin layer handing on to OpenPDF's com.lowagie.text.pdf.BaseFont, which carries the CJK fonts
// (STSong-Light with UniGB-UCS2-H) itself.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {
    final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    public static BaseFont createFont(String name, String encoding, boolean embedded)
            throws DocumentException, IOException {
        try {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
