/*
 * Full-width popup that asks the user to accept or refuse a device share. After the base class
 * inflates the layout, initView wires both buttons. setPopView stores the listener and shows the
 * sharer's phone number in the message. A click reports onSure or onCancel to that listener and
 * then closes the popup.
 */
package iot.moershu.com.commonlib.pop

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.utils.VerifyUtils

class PopForDeviceShare(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    private lateinit var holder: ShareDeviceViewHolder
    private lateinit var listener: OperationPopListener

    override fun getPopLayout(): Int {
        return R.layout.pop_for_share_device
    }

    override fun initView(contentView: View) {
        setPopWidth(WindowManager.LayoutParams.MATCH_PARENT)
        holder = ShareDeviceViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any) {
        this.listener = listener
        try {
            // An empty param throws on this index, and the catch below leaves the message text as
            // it was.
            if (param[0] is String) {
                var phoneNum = param[0] as String
                // Hide the middle digits of a mobile number
                phoneNum = if (VerifyUtils.isMobileNumber(phoneNum) && phoneNum.length == 11) {
                    // Replaces indices 3 to 6, so "13812345678" becomes "138****5678".
                    phoneNum.replaceRange(3, 7, "****")
                } else {
                    phoneNum
                }
                holder.tvRemindContent.text = getActivity().resources.getString(R.string.sd_content, phoneNum)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * setPopView must run before any click, because the lateinit listener throws if it was never
     * set.
     */
    override fun onClick(view: View) {
        if (view == holder.tvSure) {
            listener.onSure()
            dismissPop()
        } else if (view == holder.tvCancel) {
            listener.onCancel()
            dismissPop()
        }
    }

    private inner class ShareDeviceViewHolder(contentView: View) {
        val tvCancel: TextView = contentView.findViewById(R.id.tv_refuse_btn_for_device_share_pop)
        val tvRemindContent: TextView = contentView.findViewById(R.id.tv_content_for_device_share_pop)
        val tvSure: TextView = contentView.findViewById(R.id.tv_agree_btn_for_device_share_pop)
    }
}
