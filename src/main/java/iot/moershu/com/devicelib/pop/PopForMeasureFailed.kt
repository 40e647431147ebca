/*
 * Popup that reports a failed measurement. It shows a message with a single acknowledge button,
 * and that button notifies the listener and closes the popup.
 */
package iot.moershu.com.devicelib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.devicelib.R

class PopForMeasureFailed(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    private lateinit var holder: MeasureFailedViewHolder
    private lateinit var listener: OperationPopListener

    override fun getPopLayout() = R.layout.pop_for_measure_failed

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        // Touches outside the popup don't dismiss it, so the acknowledge button is the way to
        // close it.
        isOutsideTouchable = false

        holder = MeasureFailedViewHolder(contentView)

        holder.tvIKnow.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any) {
        this.listener = listener
        try {
            // param[0] must be a String. If it is missing or has another type, the exception is
            // caught and printed and the previous text stays. The listener is still stored.
            val content = param[0] as String
            holder.tvContent.text = content
        }catch (e: Exception) { e.printStackTrace() }
    }

    override fun onClick(view: View) {
        when(view) {
            holder.tvIKnow -> {
                listener.onSure()
                dismissPop()
            }
        }
    }

    private class MeasureFailedViewHolder(contentView: View) {

        val tvContent = contentView.findViewById(R.id.tv_content_for_measure_failed) as TextView
        val tvIKnow = contentView.findViewById(R.id.tv_i_know_btn_for_measure_failed) as TextView
    }

}
