// Stand-in for iText 5's com.itextpdf.text.Image (iText 5 is under the AGPL and not taken): a thin
// layer handing on to OpenPDF's com.lowagie.text.Image.
package com.itextpdf.text;

import java.io.IOException;

public class Image {
    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** An image from the bytes of a PNG, JPEG, GIF, BMP or TIFF file. */
    public static Image getInstance(byte[] imageBytes) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imageBytes));
        } catch (com.lowagie.text.BadElementException e) {
            throw new DocumentException(e);
        }
    }

    public void scalePercent(float percent) {
        image.scalePercent(percent);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }
}
