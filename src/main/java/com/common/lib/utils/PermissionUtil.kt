/*
 * Checks whether one runtime permission is granted right now; requestPermission uses it to skip
 * asking.
 */
package com.common.lib.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    fun isGrantPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
