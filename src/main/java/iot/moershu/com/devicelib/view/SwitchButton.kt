/*
 * Draws a pill-shaped track inside the padding, colored by the checked state, with the thumb at
 * the right end when checked and the left end when not. Clickability is turned on so a tap reaches
 * CompoundButton's toggle, which calls setChecked; that override redraws the view.
 */
package iot.moershu.com.devicelib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.CompoundButton

/**
 * On/off switch drawn as a rounded track with a round thumb; a click toggles it and, like any
 * CompoundButton, setChecked tells the OnCheckedChangeListener.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CompoundButton(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    init {
        isClickable = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure still runs, then its result is replaced by wanted sizes of 50dp by 30dp,
        // bounded by the parent's spec through resolveSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            resolveSize((50 * density).toInt(), widthMeasureSpec),
            resolveSize((30 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        track.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
        )
        val radius = track.height() / 2
        paint.color = if (isChecked) ON_COLOR else OFF_COLOR
        canvas.drawRoundRect(track, radius, radius, paint)
        paint.color = THUMB_COLOR
        val cx = if (isChecked) track.right - radius else track.left + radius
        // With a 30dp-high track the ends are half circles of 15dp radius and the thumb is 13dp,
        // leaving a 2dp ring of track around it.
        canvas.drawCircle(cx, track.centerY(), radius - 2 * density, paint)
    }

    companion object {
        private const val ON_COLOR = 0xFF47A6FF.toInt()
        private const val OFF_COLOR = 0xFFDDE3EA.toInt()
        private const val THUMB_COLOR = 0xFFFFFFFF.toInt()
    }
}
