/*
 * Shows a full-width pop-up with a message and one acknowledge button, and it cannot be dismissed
 * by touching outside it. Callers pass the listener and the message through setPopView. Pressing
 * the button calls the listener's onSure and then closes the pop-up.
 */
package iot.moershu.com.devicelib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.devicelib.R

class PopForMeasureTimeOut(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: MeasureFailedViewHolder
    private lateinit var listener: OperationPopListener

    override fun getPopLayout(): Int = R.layout.pop_for_measure_time_out

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setOutsideTouchable(false)
        holder = MeasureFailedViewHolder(contentView)
        holder.tvIKnow.setOnClickListener(this)
    }

    /**
     * The first extra parameter is taken as the message; if it is missing or is not a String, the
     * exception is printed and the layout's own text stays.
     */
    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener
        try {
            val content = param[0] as String
            holder.tvContent.text = content
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * listener is only assigned in setPopView, so setPopView must have run before the button can
     * be clicked.
     */
    override fun onClick(view: View) {
        if (view == holder.tvIKnow) {
            listener.onSure()
            dismissPop()
        }
    }

    private class MeasureFailedViewHolder(contentView: View) {
        val tvContent: TextView = contentView.findViewById<TextView>(R.id.tv_content_for_measure_failed)
        val tvIKnow: TextView = contentView.findViewById<TextView>(R.id.tv_i_know_btn_for_measure_failed)
    }
}
