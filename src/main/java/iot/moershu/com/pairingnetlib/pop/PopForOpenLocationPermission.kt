/*
 * Shows a full-width popup asking for location permission, with a confirm button and a cancel
 * button. initView sets this class as the click handler for both buttons, and setPopView stores
 * the listener that onClick reports to. Each button calls the matching listener method, onSure or
 * onCancel, and then dismisses the popup.
 */
package iot.moershu.com.pairingnetlib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.pairingnetlib.R

class PopForOpenLocationPermission(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    /**
     * Only setPopView assigns this, so a button tap before that call throws because the lateinit
     * property is still uninitialized.
     */
    private lateinit var listener: OperationPopListener
    private lateinit var holder: LpViewHolder

    override fun getPopLayout(): Int {
        return R.layout.pop_for_need_location_permission
    }

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        holder = LpViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener
    }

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

    private class LpViewHolder(contentView: View) {
        val tvSure: TextView = contentView.findViewById(R.id.tv_to_setting_btn_for_open_lp)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_cancel_btn_for_open_lp)
    }
}
