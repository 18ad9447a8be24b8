/*
 * Shared helpers in a named companion, so Kotlin calls them as BaseUtils.x. Image loading
 * downloads on a pool of three threads, keeps up to 40 decoded bitmaps in an LruCache keyed by URL
 * (prefixed for the circle form), and posts results back through a main-thread Handler, where a
 * view tag decides whether each result is still wanted. The remaining helpers format server times,
 * build paths in the app's files folder, write JPEGs and convert dp.
 */
package com.common.lib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.LruCache
import android.widget.ImageView
import com.selratra.ssx.R
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class BaseUtils {

    companion object StaticParams {
        private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
        /**
         * At most three downloads run at once; the rest wait in the pool's queue.
         */
        private val mExecutor = Executors.newFixedThreadPool(3)
        private val mMainHandler = Handler(Looper.getMainLooper())
        /**
         * The default size of each entry is 1, so the limit is 40 bitmaps whatever their pixel
         * size.
         */
        private val mCache = LruCache<String, Bitmap>(40)

        /**
         * Shows the placeholder (when not 0) at once, then the URL's image once it is fetched.
         */
        fun loadImage(context: Context?, placeholderRes: Int, url: String?, imageView: ImageView) {
            load(placeholderRes, url, imageView, false)
        }

        /**
         * As loadImage, with the image cut to a circle.
         */
        fun displayCircleImageView(context: Context?, placeholderRes: Int, url: String?, imageView: ImageView) {
            load(placeholderRes, url, imageView, true)
        }

        private fun load(placeholderRes: Int, url: String?, imageView: ImageView, circle: Boolean) {
            // The tag marks the latest request, so a recycled row never shows an older image.
            imageView.setTag(R.id.lib_image_url, url)
            // With 0, the view keeps whatever image it had.
            if (placeholderRes != 0) imageView.setImageResource(placeholderRes)
            // The tag is already set, so a download still pending for this view will not be shown.
            if (TextUtils.isEmpty(url)) return
            // The plain and circle forms of one URL are cached apart.
            val key = if (circle) "circle:$url" else url!!
            val cached = mCache.get(key)
            if (cached != null) {
                imageView.setImageBitmap(cached)
                return
            }
            mExecutor.execute {
                val bitmap = try {
                    // decodeStream returns null for data it can't decode, and that ends the task
                    // just as a failed download does.
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    LogUtil.LogE("loadImage $url: $e")
                    null
                } ?: return@execute
                // The circle is cut on the worker thread, and the result is cached in that form.
                val shown = if (circle) toCircle(bitmap) else bitmap
                mCache.put(key, shown)
                mMainHandler.post {
                    // For example, a row that asked for A and was then reused for B carries tag B,
                    // so A's bitmap is cached but not shown there.
                    if (url == imageView.getTag(R.id.lib_image_url)) imageView.setImageBitmap(shown)
                }
            }
        }

        private fun toCircle(source: Bitmap): Bitmap {
            // For example, a 300x200 source gives a 200x200 output, shifted 50 px left so that the
            // middle is kept.
            val size = Math.min(source.width, source.height)
            val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                val matrix = android.graphics.Matrix()
                matrix.setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
                setLocalMatrix(matrix)
            }
            Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
            return output
        }

        /**
         * A server time ("yyyy-MM-dd HH:mm:ss") as shown in lists: "just now", minutes or hours
         * ago within a day, else the date. Text in another form is returned as it is.
         */
        fun transferTime(time: String?): String {
            if (time == null) return ""
            val date = try {
                SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time)
            } catch (e: Exception) {
                null
            } ?: return time
            // For example, a time 90 minutes ago gives 90, which is "1 h ago"; 1500 minutes is
            // over a day and gives the date. A future time gives a negative count, which shows as
            // "just now".
            val minutes = (System.currentTimeMillis() - date.time) / 60000
            return when {
                minutes < 1 -> "just now"
                minutes < 60 -> "$minutes min ago"
                minutes < 24 * 60 -> "${minutes / 60} h ago"
                else -> time.substring(0, 10)
            }
        }

        /**
         * Uses the same pattern that transferTime parses.
         */
        fun longToDate3(millis: Long): String = SimpleDateFormat(TIME_FORMAT, Locale.US).format(Date(millis))

        /**
         * getExternalFilesDir returns null when shared storage is unavailable, and the internal
         * files folder is used then.
         */
        fun getSaveFilePath(context: Context, fileName: String): String =
            File(context.getExternalFilesDir(null) ?: context.filesDir, fileName).absolutePath

        /**
         * Two digits at least: 5 gives "05".
         */
        fun getNewText(value: Int): String = if (value < 10) "0$value" else value.toString()

        fun saveJpeg(bitmap: Bitmap, context: Context): File {
            // The name is the current time in milliseconds, so two saves in the same millisecond
            // write the same file.
            val file = File(getSaveFilePath(context, "${System.currentTimeMillis()}.jpg"))
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file
        }

        fun dp2px(context: Context, dp: Float): Int = DensityUtil.dip2px(context, dp)
    }
}
