/*
 * Confirmation popup for deleting a device. It shows a message and passes the user's confirm or
 * cancel choice to the listener, then closes.
 */
package iot.moershu.com.devicelib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.devicelib.R

class PopForDeleteDeviceRemind(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    private lateinit var holder: DeleteDeviceViewHolder
    private lateinit var listener: OperationPopListener
    /**
     * The text view reads this value only inside initView. A setContent call made after initView
     * has run does not change the text already shown.
     */
    private var content: String = ""

    override fun getPopLayout() = R.layout.pop_for_delete_devcie_remind

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        holder = DeleteDeviceViewHolder(contentView)

        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
        holder.tvcontent.text = content
    }

    /**
     * Only the listener is kept; any extra params are ignored.
     */
    override fun setPopView(listener: OperationPopListener, vararg param: Any) {
        this.listener = listener
    }

    fun setContent(content: String) {
        this.content = content
    }

    /**
     * Both buttons notify the listener first and then dismiss. Taps on other views are ignored.
     */
    override fun onClick(view: View) {
        when(view) {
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

    private class DeleteDeviceViewHolder(contentView: View) {

        val tvCancel = contentView.findViewById(R.id.tv_cancel_btn_for_delete_device_pop) as TextView
        val tvSure = contentView.findViewById(R.id.tv_sure_btn_for_delete_device_pop) as TextView
        val tvcontent = contentView.findViewById(R.id.tv_content_for_delete_device_pop) as TextView
    }

}
