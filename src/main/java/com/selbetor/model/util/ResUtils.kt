/*
 * Resolves strings, colors, color state lists and drawables by resource id against the Application
 * from AppGlobals, so callers need no Context.
 */
package com.selbetor.model.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ResUtils {

  fun getString(id: Int): String {
    return context().getString(id)
  }

  /**
   * The args fill the string's format placeholders, e.g. "%1$d items" with 3 gives "3 items".
   */
  fun getString(resId: Int, vararg formatArgs: Any): String {
    return context().getString(resId, *formatArgs)
  }

  fun getColor(id: Int): Int {
    return ContextCompat.getColor(context(), id)
  }

  fun getColorStateList(id: Int): ColorStateList? {
    return ContextCompat.getColorStateList(context(), id)
  }

  private fun context(): Context {
    // Throws NullPointerException when AppGlobals cannot get the Application, so every lookup here
    // fails that way.
    return AppGlobals.get()!!
  }

  fun getDrawable(@DrawableRes drawableId: Int): Drawable? {
    return ContextCompat.getDrawable(context(), drawableId)
  }

}
