/*
 * Full-width two-button confirm pop whose layout is pop_for_contact_server. Sure reports onSure
 * and cancel reports onCancel to the OperationPopListener given to setPopView, and either tap then
 * closes the pop. The holder is filled in initView and the listener in setPopView. Both fields are
 * lateinit, so a tap before either is set would throw.
 */
package iot.moershu.com.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BasePopWindow

class PopForContactServer(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: ContactServerViewHolder
    private lateinit var listener: OperationPopListener


    override fun initView(contentView: View) {
        setPopWidth(MATCH_PARENT)
        holder = ContactServerViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        // A later call swaps the listener, and the vararg param is not read.
        this.listener = listener
    }

    override fun getPopLayout(): Int {
        return R.layout.pop_for_contact_server
    }

    override fun onClick(view: View) {
        when (view) {
            // The listener is called first and the pop is dismissed afterwards, for both buttons.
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

    private inner class ContactServerViewHolder(contentView: View) {
        val tvSure: TextView = contentView.findViewById(R.id.tv_sure_for_contact_server)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_cancel_for_contact_server)
    }
}
