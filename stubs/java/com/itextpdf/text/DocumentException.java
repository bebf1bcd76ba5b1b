// Stand-in for iText 5's com.itextpdf.text.DocumentException (iText 5 is under the AGPL and not
// taken): a thin layer handing on to OpenPDF; it carries OpenPDF's own DocumentException as its cause.
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(Exception cause) {
        super(cause);
    }
}
