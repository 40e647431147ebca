/*
 * Full-width confirm pop built from pop_for_cancel_share_device, with a sure button and a cancel
 * button. A tap calls onSure or onCancel on the stored OperationPopListener and then dismisses the
 * pop. initView wires both buttons to onClick. setPopView must run before any tap because the
 * listener is lateinit.
 */
package iot.moershu.com.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BasePopWindow

class PopForCancelShareDevice(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: CShareDeviceViewHolder
    private lateinit var listener: OperationPopListener


    override fun initView(contentView: View) {
        setPopWidth(MATCH_PARENT)
        holder = CShareDeviceViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        // The listener replaces any earlier one, and the param values are ignored.
        this.listener = listener
    }

    override fun getPopLayout(): Int {
        return R.layout.pop_for_cancel_share_device
    }

    override fun onClick(view: View) {
        // when matches the clicked view against each holder button. Any other view matches no
        // branch and leaves the pop open.
        when (view) {
            holder.tvSure -> {
                listener.onSure()
                dismissPop()
            }
            holder.tvCancel -> {
                listener.onCancel()
                dismissPop()
            }
        }
    }

    private inner class CShareDeviceViewHolder(contentView: View) {
        val tvSure: TextView = contentView.findViewById(R.id.tv_agree_btn_for_device_share_pop)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_no_cancel_btn_for_cancel_share_pop)
    }
}
