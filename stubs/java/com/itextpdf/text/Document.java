// Stand-in for iText 5's com.itextpdf.text.Document (iText 5 is under the AGPL and not taken): a thin
// layer handing on to OpenPDF's com.lowagie.text.Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public Document(Rectangle pageSize) {
        super(pageSize);
    }

    public boolean add(Image image) throws DocumentException {
        try {
            return super.add(image.image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
