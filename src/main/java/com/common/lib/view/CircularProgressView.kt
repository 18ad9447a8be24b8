/*
 * Draws a full ring as a track and, over it, an arc that starts at the top and sweeps clockwise in
 * proportion to progress. setProgress animates progress with a ValueAnimator. Each animation frame
 * stores the new value and invalidates the view, so onDraw repaints the arc from the current
 * progress.
 */
package com.common.lib.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring whose coloured arc shows a progress of 0..100.
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Six dp converted to pixels. For example, at density 2 the stroke is 12 px wide.
     */
    private val mStroke = 6 * resources.displayMetrics.density
    private val mBackPaint = ringPaint(Color.parseColor("#EEEEEE"))
    private val mProgressPaint = ringPaint(Color.parseColor("#436EFF"))
    private val mRect = RectF()
    private var mAnimator: ValueAnimator? = null
    var progress = 0
        private set

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = mStroke
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }

    /**
     * Moves the arc from its current value to progress over animMillis.
     */
    fun setProgress(progress: Int, animMillis: Long) {
        // Cancels any running animation so that two animators never write progress in turn.
        mAnimator?.cancel()
        // Starts from the value currently shown, so a call made mid-animation continues from where
        // the arc is.
        mAnimator = ValueAnimator.ofInt(this.progress, progress).apply {
            duration = animMillis
            addUpdateListener {
                this@CircularProgressView.progress = it.animatedValue as Int
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = mStroke / 2
        // Insets the bounds by half the stroke on every side, because a stroke is centred on the
        // oval's edge and would otherwise be clipped.
        mRect.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(mRect, 0f, 360f, false, mBackPaint)
        // -90 degrees is the top of the ring. The sweep is computed as a float, so progress 25
        // gives 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(mRect, -90f, 360f * progress / 100, false, mProgressPaint)
    }
}
