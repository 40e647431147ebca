/*
 * Shows a small two-entry menu for sharing or adding a device. The tapped entry is passed to an
 * AddShareListener, and then the pop dismisses itself. initView binds both entries to onClick,
 * setPopView stores the listener, and onClick picks the branch by which TextView was tapped. An
 * AddShareListener must be set before the first tap because the listener field is lateinit.
 */
package iot.moershu.com.pop

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BasePopWindow

class PopForAddAndShare(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: AddShareViewHolder
    private lateinit var listener: AddShareListener


    override fun initView(contentView: View) {
        setPopWidth(WRAP_CONTENT)
        // Both flags are OR-ed into one gravity value for the base window.
        setPosition(Gravity.START or Gravity.TOP)
        holder = AddShareViewHolder(contentView)
        holder.tvShareDevice.setOnClickListener(this)
        holder.tvAddDevice.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        // A listener of any other type is not stored, and param is never read. The field then
        // keeps its earlier value or stays unset.
        if (listener is AddShareListener) {
            this.listener = listener
        }
    }

    override fun getPopLayout(): Int {
        return R.layout.pop_for_add_share
    }

    override fun onClick(view: View) {
        when (view) {
            holder.tvShareDevice -> {
                listener.onShareDevice()
                dismissPop()
            }
            holder.tvAddDevice -> {
                listener.onAddDevice()
                dismissPop()
            }
        }
    }

    private inner class AddShareViewHolder(contentView: View) {
        val tvShareDevice: TextView = contentView.findViewById(R.id.tv_share_device_for_add_pop)
        val tvAddDevice: TextView = contentView.findViewById(R.id.tv_add_device_for_add_pop)
    }

    /**
     * The hooks default to no-ops, so a caller overrides only the entries it handles.
     */
    open class AddShareListener : OperationPopListener() {
        open fun onShareDevice() {}
        open fun onAddDevice() {}
    }
}
