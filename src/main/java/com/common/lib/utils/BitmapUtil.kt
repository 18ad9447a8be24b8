/*
 * Decodes image files downsampled toward a requested size, and encodes bitmaps as single-line
 * Base64 JPEG text.
 */
package com.common.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

object BitmapUtil {
    fun getBitmapFromFile(file: File, reqWidth: Int, reqHeight: Int): Bitmap? =
        getBitmapFromFile(file.absolutePath, reqWidth, reqHeight)

    /**
     * Decodes the file scaled down by powers of two until it fits within the asked size.
     */
    fun getBitmapFromFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // Doubles while halving once more still covers both sizes. For example, 4000x3000 asked at
        // 1000x1000 stops at 2 (3000/4 = 750) and decodes 2000x1500; a file that can't be read
        // leaves the sample at 1.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    fun bitmapToBase64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        // NO_WRAP keeps the text on one line, with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
