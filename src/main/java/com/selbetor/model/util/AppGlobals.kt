/*
 * Lazily gets the process's Application by reflection on the framework's ActivityThread and caches
 * it for callers such as ResUtils.
 */
package com.selbetor.model.util

import android.annotation.SuppressLint
import android.app.Application

/**
 *  提供一个Application的全局上下文
 */
@SuppressLint("StaticFieldLeak")
object AppGlobals {

  private var application: Application? = null

  fun get(): Application? {
    if (application == null) {
      try {
        application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication")
            .invoke(null) as Application
      } catch (e: Exception) {
        // After a failure the field stays null, so null is returned and the next call tries again.
        e.printStackTrace()
      }
    }
    return application
  }
}
