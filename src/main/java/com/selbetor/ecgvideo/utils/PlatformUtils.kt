/*
 * Reports whether the system brand resource reads "harmony", treating any lookup failure as false.
 */
package com.selbetor.ecgvideo.utils

import android.content.Context
import android.content.res.Resources

/**
 * 判断当前系统是否是鸿蒙系统
 */
fun isHarmonyOs(context: Context): Boolean {
    return try {
        // getIdentifier returns 0 when the resource is absent, and getString(0) then throws, which
        // the catch turns into false.
        val brandId = Resources.getSystem().getIdentifier("config_os_brand", "string", "android")
        val osBrand = context.getString(brandId)
        osBrand == "harmony"
    } catch (e : Exception) {
        false
    }
}
