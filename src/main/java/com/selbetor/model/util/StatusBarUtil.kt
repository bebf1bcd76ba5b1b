/*
 * Colors the status bar or navigation bar, picks dark or light icons, and can let content draw
 * under the bars. Each method reads the decor view's current systemUiVisibility, sets or clears
 * its own bits, and writes the result back once. Bits it does not touch are kept, so calling both
 * methods on one activity combines their effects.
 */
package com.selbetor.model.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

  /**
   * 沉浸式状态栏
   *
   * @param statusBarColor 状态栏颜色
   * @param darkContent 状态栏文字颜色 true 深色， false 浅色
   */
  fun setStatusBar(
      activity: Activity, darkContent: Boolean,
      statusBarColor: Int = Color.WHITE, translucent: Boolean
  ) {
    // statusBarColor has a default but comes before translucent, so a caller who relies on the
    // default must pass translucent by name.
    val window = activity.window
    val decorView = window.decorView
    // Starting from the current flags keeps bits set elsewhere, such as those from
    // setNavigationBar.
    var flag = decorView.systemUiVisibility
    // 设置透明状态栏这个Flag必须要设置
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // 清除透明状态栏的Flag
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    // 设置status bar颜色
    window.statusBarColor = statusBarColor

    // Clearing uses an inverted mask, so only this bit is dropped: 0x2000 or 0x400 becomes 0x400.
    flag = if (darkContent) {
      // 黑色字体状态栏icon
      flag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
      // 白色字体状态栏icon
      flag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    // Passing false never removes layout bits, so a fullscreen layout set earlier stays.
    flag = if (translucent) {
      // 当前view显示到屏幕边界上
      flag or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
      flag
    }
    decorView.systemUiVisibility = flag
  }

  /**
   * 沉浸式导航栏
   *
   * @param navigationBarColor 导航栏颜色
   * @param darkContent 导航栏文字颜色 true 深色， false 浅色
   *
   */
  fun setNavigationBar(
      activity: Activity,
      darkContent: Boolean,
      navigationBarColor: Int = Color.WHITE,
      translucent: Boolean
  ) {

    val window = activity.window
    val decorView = window.decorView
    var flag = decorView.systemUiVisibility
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // Like setStatusBar, the bar must not be translucent for navigationBarColor to show.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.navigationBarColor = navigationBarColor

    flag = if (darkContent) {
      flag or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
    } else {
      flag and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }

    // HIDE_NAVIGATION hides the bar only until the user touches the screen, after which the system
    // clears that bit.
    flag = if (translucent) {
      // 当前view显示到屏幕边界上，并隐藏导航栏
      flag or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
      flag
    }
    decorView.systemUiVisibility = flag
  }
}
