/*
 * Immutable pairing of a title with a bitmap, read back through getters.
 */
package com.selbetor.ecgvideo.domain;

import android.graphics.Bitmap;

public class CardItem {

    private String mTitle;
  
	private Bitmap bitmap;


    public CardItem(String title, Bitmap bitmap) {

        this.mTitle = title;
        this.bitmap = bitmap;
    }
    /**
     * Returns the bitmap exactly as passed to the constructor, which may be null.
     */
    public Bitmap getBitmap(){
    	return bitmap;
    }
       
    public String getTitle() {
        return mTitle;
    }
    
    
}
