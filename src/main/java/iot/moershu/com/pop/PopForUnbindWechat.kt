/*
 * Full-width confirm pop inflated from pop_for_unbind_wechat with one sure and one cancel button.
 * A tap reports onSure or onCancel to the OperationPopListener held from setPopView and then
 * dismisses the pop. initView sets up the click wiring, and a listener has to be set before any
 * tap because the field is lateinit.
 */
package iot.moershu.com.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BasePopWindow

class PopForUnbindWechat(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: UnbindWechatViewHolder
    private lateinit var listener: OperationPopListener


    override fun initView(contentView: View) {
        setPopWidth(MATCH_PARENT)
        holder = UnbindWechatViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        // The listener replaces any earlier one, and the extra param values are ignored.
        this.listener = listener
    }

    override fun getPopLayout(): Int {
        return R.layout.pop_for_unbind_wechat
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

    private inner class UnbindWechatViewHolder(contentView: View) {
        /**
         * Both ids must exist in the content view. Otherwise the null from findViewById fails the
         * non-null TextView property when the holder is built.
         */
        val tvSure: TextView = contentView.findViewById(R.id.tv_sure_btn_for_unbind_wechat_pop)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_cancel_btn_for_unbind_wechat_pop)
    }
}
