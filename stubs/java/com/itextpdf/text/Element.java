// Stand-in for iText 5's com.itextpdf.text.Element (iText 5 is under the AGPL and not taken): a thin
// layer handing on to OpenPDF; its alignment constant is OpenPDF's.
package com.itextpdf.text;

public interface Element {
    int ALIGN_LEFT = com.lowagie.text.Element.ALIGN_LEFT;
}
