/*
 * Converts dp to pixels; the added 0.5 rounds to the nearest pixel, so 10 dp at density 2.75 gives
 * 28.
 */
package com.common.lib.utils

import android.content.Context

object DensityUtil {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
