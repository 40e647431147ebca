/*
 * Shows a full-width popup asking the user to turn on the location service, with a confirm button
 * and a cancel button. initView routes clicks from both buttons to onClick here, and setPopView
 * records the listener. A tap fires onSure or onCancel on that listener and then closes the popup.
 */
package iot.moershu.com.pairingnetlib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.pairingnetlib.R

class PopForOpenLocationService(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    private lateinit var listener: OperationPopListener
    private lateinit var holder: LsViewHolder

    override fun getPopLayout(): Int {
        return R.layout.pop_for_need_location_service
    }

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        holder = LsViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener
    }

    /**
     * Views are matched by equality against the holder's two buttons, so clicks from any other
     * view do nothing; initView and setPopView must both have run first.
     */
    override fun onClick(view: View) {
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

    private class LsViewHolder(contentView: View) {
        val tvSure: TextView = contentView.findViewById(R.id.tv_to_setting_btn_for_open_ls)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_cancel_btn_for_open_ls)
    }
}
