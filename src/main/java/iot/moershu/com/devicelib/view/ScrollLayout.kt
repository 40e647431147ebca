package iot.moershu.com.devicelib.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Sliding panel of the device home page. The layout covers the screen and scrolls its content
 * down so that the panel's top sits at one of two places: the open offset or the exit offset,
 * both measured in pixels from the top of the screen. Dragging the panel moves it between them;
 * on release it settles at the nearer one (or where a fling points). Touches above the panel's
 * top are not taken, so they reach the views behind it.
 */
class ScrollLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    enum class Status {
        EXIT, OPENED
    }

    interface OnScrollChangedListener {
        /**
         * 0 with the panel at the open offset, 1 at the exit offset.
         */
        fun onOpenExitProgressChange(currentProgress: Float)

        fun onScrollFinished(currentStatus: Status)
    }

    var currentStatus = Status.EXIT
        private set

    private var openOffset = 0
    private var exitOffset = 0
    private var isConsistentHeight = true
    private var isAllowHorizontalScroll = false
    private var onScrollChangedListener: OnScrollChangedListener? = null

    private var animator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f

    /**
     * True when this layout starts at the top of the screen; otherwise the offsets are moved up by
     * the distance between the screen's top and this layout's top.
     */
    fun setConsistentHeight(consistentHeight: Boolean) {
        isConsistentHeight = consistentHeight
    }

    fun setOpenOffset(openOffset: Int) {
        this.openOffset = openOffset
    }

    fun setExitOffset(exitOffset: Int) {
        this.exitOffset = exitOffset
    }

    /**
     * True leaves mostly sideways drags to the panel's children.
     */
    fun setAllowHorizontalScroll(allowHorizontalScroll: Boolean) {
        isAllowHorizontalScroll = allowHorizontalScroll
    }

    fun setOnScrollChangedListener(listener: OnScrollChangedListener?) {
        onScrollChangedListener = listener
    }

    fun setToOpen() {
        jumpTo(Status.OPENED)
    }

    fun setToExit() {
        jumpTo(Status.EXIT)
    }

    fun scrollToOpen() {
        smoothScrollTo(Status.OPENED)
    }

    fun scrollToExit() {
        smoothScrollTo(Status.EXIT)
    }

    private fun topShift(): Int {
        if (isConsistentHeight) return 0
        val location = IntArray(2)
        getLocationOnScreen(location)
        return location[1]
    }

    // Panel top in this layout's coordinates for a status.
    private fun targetTop(status: Status): Int =
        (if (status == Status.OPENED) openOffset else exitOffset) - topShift()

    /**
     * The content is moved down by a negative scrollY, so the panel's top is its negation.
     */
    private fun panelTop(): Int = -scrollY

    private fun moveTo(top: Int) {
        scrollTo(0, -top)
        val open = targetTop(Status.OPENED)
        val exit = targetTop(Status.EXIT)
        // Example: open 300, exit 1200, top 750 gives progress 0.5. Equal offsets report 0 to
        // avoid dividing by zero.
        val progress = if (exit == open) 0f else (top - open).toFloat() / (exit - open)
        onScrollChangedListener?.onOpenExitProgressChange(progress)
    }

    private fun finishAt(status: Status) {
        currentStatus = status
        onScrollChangedListener?.onScrollFinished(status)
    }

    private fun jumpTo(status: Status) {
        // Stops a running animation so it can't move the panel away from the jump target.
        animator?.cancel()
        moveTo(targetTop(status))
        finishAt(status)
    }

    private fun smoothScrollTo(status: Status) {
        animator?.cancel()
        // The status is set at the start of the animation, so it already names the target while
        // the panel is still moving.
        currentStatus = status
        val animator = ValueAnimator.ofInt(panelTop(), targetTop(status)).setDuration(300)
        animator.addUpdateListener {
            // A cancelled animation never reaches the last frame, so only the final target reports
            // onScrollFinished. That last frame snaps to the exact target.
            if (it.animatedFraction < 1f) {
                moveTo(it.animatedValue as Int)
            } else {
                moveTo(targetTop(status))
                finishAt(status)
            }
        }
        this.animator = animator
        animator.start()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                // The gesture is taken only if it began on the panel and moved past the touch
                // slop. With horizontal scroll allowed, it must also be more vertical than
                // horizontal.
                if (downY >= panelTop() && dy > touchSlop && (!isAllowHorizontalScroll || dy > dx)) {
                    // Reset here so the drag starts from this point instead of jumping by the slop
                    // distance.
                    lastY = ev.y
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Touches above the panel return false, so the rest of the gesture goes to the views
            // behind.
            if (event.y < panelTop()) return false
            // Grabbing the panel stops a settle in progress, so the finger moves it from where it
            // is.
            animator?.cancel()
            lastY = event.y
        }
        // Created lazily because an intercepted gesture reaches this method without its down
        // event.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker!!.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val open = targetTop(Status.OPENED)
                val exit = targetTop(Status.EXIT)
                val top = (panelTop() + (event.y - lastY).toInt())
                    .coerceIn(minOf(open, exit), maxOf(open, exit))
                lastY = event.y
                moveTo(top)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Velocity is in pixels per second. A positive value means the finger moved down.
                velocityTracker!!.computeCurrentVelocity(1000)
                val velocityY = velocityTracker!!.yVelocity
                velocityTracker!!.recycle()
                velocityTracker = null
                val open = targetTop(Status.OPENED)
                val exit = targetTop(Status.EXIT)
                val target = when {
                    // A downward fling goes to the lower of the two positions, whichever status
                    // that is.
                    velocityY > minFlingVelocity -> if (exit > open) Status.EXIT else Status.OPENED
                    velocityY < -minFlingVelocity -> if (exit > open) Status.OPENED else Status.EXIT
                    // When the panel is equally far from both positions, it settles open.
                    abs(panelTop() - open) <= abs(panelTop() - exit) -> Status.OPENED
                    else -> Status.EXIT
                }
                smoothScrollTo(target)
            }
        }
        // The panel keeps the gesture until up or cancel.
        return true
    }
}
