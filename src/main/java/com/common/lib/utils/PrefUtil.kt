/*
 * Reads and writes one private SharedPreferences file, "ssx_prefs", which is opened on each call.
 * Writes use apply, so they return before the value reaches disk, while reads in the same process
 * see it at once.
 */
package com.common.lib.utils

import android.content.Context
import android.content.SharedPreferences

object PrefUtil {
    /**
     * A null context throws a NullPointerException here.
     */
    private fun prefs(context: Context?): SharedPreferences =
        context!!.getSharedPreferences("ssx_prefs", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defValue: Boolean): Boolean = prefs(context).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getInt(context: Context?, key: String, defValue: Int): Int = prefs(context).getInt(key, defValue)

    @JvmStatic
    fun putInt(context: Context?, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    /**
     * When the key is missing, defValue comes back.
     */
    @JvmStatic
    fun getString(context: Context?, key: String, defValue: String): String = prefs(context).getString(key, defValue) ?: defValue

    /**
     * Storing null removes the key, so the next getString returns defValue.
     */
    @JvmStatic
    fun putString(context: Context?, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
}
