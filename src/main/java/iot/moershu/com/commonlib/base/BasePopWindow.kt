/*
 * Base for popups whose PopupWindow is built from popLayout on the first initPopShow and then
 * reused for every later show. Fluent setters choose between dropping down below a related view
 * and showing at a gravity position on the activity's decor view, with offsets. Each show calls
 * setPopView with the caller's listener and parameters and dims the activity to 0.6 alpha, and the
 * dismiss listener restores full alpha.
 */
package iot.moershu.com.commonlib.base

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.utils.AppUtils

abstract class BasePopWindow(activity: Activity) : AbstractPopWindow(activity) {
    private var basePop: PopupWindow? = null
    private val inflater: LayoutInflater = activity.layoutInflater
    /**
     * False until the first initPopShow builds the window.
     */
    val isShow: Boolean
        get() = if (basePop != null) {
            basePop!!.isShowing
        } else {
            false
        }
    private var isDrawDown = false
    private var relateView: View? = null
    private var xOffSet = 0
    private var yOffSet = 0
    /**
     * popHeight and animStyle are read only when the window is built, so changing them after the
     * first show does not affect it; position and the offsets are read on every show.
     */
    private var popHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var animStyle = R.style.animation_for_scale_pw
    private var position = Gravity.CENTER

    protected abstract fun initView(contentView: View)

    fun setDrawDown(drawDown: Boolean): BasePopWindow {
        isDrawDown = drawDown
        return this
    }

    fun setxOffSet(xOffSet: Int): BasePopWindow {
        this.xOffSet = xOffSet
        return this
    }

    fun setyOffSet(yOffSet: Int): BasePopWindow {
        this.yOffSet = yOffSet
        return this
    }

    fun setRelateView(relateView: View): BasePopWindow {
        this.relateView = relateView
        return this
    }

    fun initPopShow(listener: OperationPopListener, vararg param: Any) {
        // A call while already showing is ignored, so setPopView does not run again.
        if (isShow) return
        if (null == basePop) {
            val contentView = inflater.inflate(popLayout, null)
            initView(contentView)
            basePop = PopupWindow(contentView, popWidth, popHeight, true)
            //设置了这时候可以是弹窗区域恢复透明
            basePop!!.setOnDismissListener { AppUtils.changeAlpha(activity, 1f) }
            basePop!!.setBackgroundDrawable(ColorDrawable())
            //外部是否可点击
            basePop!!.isOutsideTouchable = outsideTouchable
            // Focus follows the same flag as outside touch, so an outside-touchable popup also
            // takes key events such as back.
            basePop!!.isFocusable = outsideTouchable
            // 弹窗可触摸
            basePop!!.isTouchable = true
            // 动画效果
            basePop!!.animationStyle = animStyle
        }
        setPopView(listener, *param)
        AppUtils.changeAlpha(activity, 0.6f)
        // Drops down only when isDrawDown is set and a related view exists; otherwise the offsets
        // are applied from the gravity position on the decor view.
        if (isDrawDown && relateView != null)
            basePop!!.showAsDropDown(relateView, xOffSet, yOffSet, position)
        else basePop!!.showAtLocation(activity.window.decorView, position, xOffSet, yOffSet)

    }

    protected fun setPopHeight(popHeight: Int) {
        this.popHeight = popHeight
    }

    protected fun setAnimStyle(animStyle: Int) {
        this.animStyle = animStyle
    }

    protected fun setPosition(position: Int) {
        this.position = position
    }

    private inner class MPopupWindow(contentView: View?, width: Int, height: Int, focusable: Boolean) : PopupWindow(
        contentView,
        width,
        height,
        focusable
    ) {

        override fun showAsDropDown(anchor: View) {

            if (Build.VERSION.SDK_INT >= 24) {
                //   7.0
                val rect = Rect()
                anchor.getGlobalVisibleRect(rect)
                // The height runs from the anchor's visible bottom to the screen bottom, e.g. a
                // 1920 px screen with the anchor ending at 400 gives 1520.
                val h = anchor.resources.displayMetrics.heightPixels - rect.bottom
                height = h
            }
            super.showAsDropDown(anchor)
        }
    }

    fun dismissPop() {
        // The check keeps the !! from running on a window that was never built.
        if (isShow) {
            basePop!!.dismiss()
        }
    }

    open class OperationPopListener : PopListener
}
