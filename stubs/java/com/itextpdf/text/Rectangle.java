// Stand-in for iText 5's com.itextpdf.text.Rectangle (iText 5 is under the AGPL and not taken): a thin
// layer handing on to OpenPDF's com.lowagie.text.Rectangle.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }

    public Rectangle(float llx, float lly, float urx, float ury) {
        super(llx, lly, urx, ury);
    }

    private Rectangle(com.lowagie.text.Rectangle rectangle) {
        super(rectangle);
    }

    /** The same rectangle turned by 90 degrees: width and height swapped, rotation kept. */
    @Override
    public Rectangle rotate() {
        return new Rectangle(super.rotate());
    }
}
