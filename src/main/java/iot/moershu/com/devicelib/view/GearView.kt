/*
 * Draws a track with one node per gear, fills it up to the current gear, and maps touches to
 * gears. nodeX spreads the nodes evenly between the padded edges, inset by the thumb radius;
 * drawing and hit testing both use it, so they agree. A touch records the gear at ACTION_DOWN,
 * moves the shown gear as the finger moves, and compares on ACTION_UP; cancel restores the
 * recorded gear.
 */
package iot.moershu.com.devicelib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Row of gear nodes on a track; gears run from 1 to the gear count (android:max in the layout,
 * 4 when absent). Tapping or sliding picks the nearest node; the listener hears the gear when the
 * finger lifts on a gear other than the one shown before. setGear only changes what is shown.
 */
class GearView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface OnSelectedGearListener {
        fun onSelectedGear(selectedGear: Int)
    }

    /**
     * Read straight from the layout's android:max value; 4 when the view is built in code.
     */
    private val gearCount: Int =
        attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 4) ?: 4
    private var currentGear = 1
    private var gearBeforeTouch = 1
    private var onSelectedGearListener: OnSelectedGearListener? = null

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setGear(gear: Int) {
        // Out-of-range values are clamped, so 0 shows gear 1 and 9 with four gears shows gear 4.
        currentGear = gear.coerceIn(1, gearCount)
        invalidate()
    }

    fun setOnSelectedGearListener(listener: OnSelectedGearListener?) {
        onSelectedGearListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((200 * density).toInt(), widthMeasureSpec),
            resolveSize((30 * density).toInt(), heightMeasureSpec)
        )
    }

    /**
     * Half the height or 10dp, whichever is smaller, so the thumb fits a short view.
     */
    private fun thumbRadius() = minOf(height / 2f, 10 * density)

    private fun nodeX(gear: Int): Float {
        val start = paddingLeft + thumbRadius()
        val end = width - paddingRight - thumbRadius()
        // With start 10, end 190 and four gears, gear 3 sits at 10 + 180*2/3 = 130. A single gear
        // sits at start, avoiding a divide by zero.
        return if (gearCount <= 1) start else start + (end - start) * (gear - 1) / (gearCount - 1)
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        paint.strokeWidth = 3 * density
        paint.color = TRACK_COLOR
        canvas.drawLine(nodeX(1), cy, nodeX(gearCount), cy, paint)
        paint.color = ACTIVE_COLOR
        canvas.drawLine(nodeX(1), cy, nodeX(currentGear), cy, paint)
        for (gear in 1..gearCount) {
            paint.color = if (gear <= currentGear) ACTIVE_COLOR else TRACK_COLOR
            canvas.drawCircle(nodeX(gear), cy, 4 * density, paint)
        }
        paint.color = ACTIVE_COLOR
        canvas.drawCircle(nodeX(currentGear), cy, thumbRadius(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch pass to the parent.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gearBeforeTouch = currentGear
                setGear(nearestGear(event.x))
            }
            MotionEvent.ACTION_MOVE -> setGear(nearestGear(event.x))
            MotionEvent.ACTION_UP -> {
                setGear(nearestGear(event.x))
                if (currentGear != gearBeforeTouch) {
                    onSelectedGearListener?.onSelectedGear(currentGear)
                }
            }
            MotionEvent.ACTION_CANCEL -> setGear(gearBeforeTouch)
        }
        return true
    }

    /**
     * On a tie, minByOrNull keeps the first, lower gear.
     */
    private fun nearestGear(x: Float): Int = (1..gearCount).minByOrNull { kotlin.math.abs(nodeX(it) - x) } ?: 1

    companion object {
        private const val TRACK_COLOR = 0xFFDDE3EA.toInt()
        private const val ACTIVE_COLOR = 0xFF47A6FF.toInt()
    }
}
