/*
 * Writes error-level logs under the tag "LogUtil", and shows a null message as "null".
 */
package com.common.lib.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun LogE(msg: String?) {
        Log.e("LogUtil", msg ?: "null")
    }
}
