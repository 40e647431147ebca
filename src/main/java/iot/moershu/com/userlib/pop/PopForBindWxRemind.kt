/*
 * Shows a full-width reminder popup with exit and continue buttons. initView wires both to
 * onClick, which reports exit as onCancel and continue as onSure and then dismisses. The listener
 * comes only from setPopView, so that must run before a tap.
 */
package iot.moershu.com.userlib.pop

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.userlib.R

class PopForBindWxRemind : BasePopWindow, View.OnClickListener {

    private lateinit var holder: BindWxViewHolder
    private lateinit var listener: OperationPopListener

    constructor(activity: Activity) : super(activity)

    override fun getPopLayout() =
        R.layout.pop_for_bind_remind

    override fun initView(contentView: View) {
        popWidth = LinearLayout.LayoutParams.MATCH_PARENT
        holder = BindWxViewHolder(contentView)
        holder.tvExit.setOnClickListener(this)
        holder.tvContinue.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener
    }


    override fun onClick(view: View) {
        // Both buttons call the listener before dismissPop, and any other clicked view is ignored.
        if (view == holder.tvExit) {
            listener.onCancel()
            dismissPop()
        } else if (view == holder.tvContinue) {
            listener.onSure()
            dismissPop()
        }
    }
    /**
     * Holds the two button views, looked up once from the inflated layout.
     */
    private class BindWxViewHolder {
        val tvExit: TextView
        val tvContinue: TextView
        constructor(contentView: View) {
            tvExit = contentView.findViewById(R.id.tv_exit_btn_for_bind_remind)
            tvContinue = contentView.findViewById(R.id.tv_continue_btn_for_bind_remind)
        }
    }
}
