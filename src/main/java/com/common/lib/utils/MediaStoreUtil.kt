package com.common.lib.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object MediaStoreUtil {
    /**
     * The file behind a Uri: a file Uri's path, MediaStore's DATA column, or else a copy of the
     * content in the cache folder. "" when the content can't be read.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path ?: ""
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val path = it.getString(0)
                    if (!path.isNullOrEmpty()) return path
                }
            }
        } catch (e: Exception) {
            LogUtil.LogE(e.toString())
        }
        val file = File(context.cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "picked")
        try {
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return ""
        } catch (e: Exception) {
            LogUtil.LogE(e.toString())
            return ""
        }
        return file.absolutePath
    }
}
