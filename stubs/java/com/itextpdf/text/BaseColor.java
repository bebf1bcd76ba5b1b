// Stand-in for iText 5's com.itextpdf.text.BaseColor (iText 5 is under the AGPL and not taken): a thin
// layer handing on to OpenPDF, whose colours are java.awt.Color.
package com.itextpdf.text;

import java.awt.Color;

public class BaseColor extends Color {
    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
