/*
 * Full-width confirm pop using pop_for_login_out. Its sure and cancel buttons forward to onSure or
 * onCancel of the stored OperationPopListener, then dismiss the pop. initView connects the buttons
 * to onClick. setPopView must have stored a listener before the first tap, since the field is
 * lateinit.
 */
package iot.moershu.com.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BasePopWindow

class PopForLoginOut(activity: Activity) : BasePopWindow(activity), View.OnClickListener {
    private lateinit var holder: LoginOutViewHolder
    private lateinit var listener: OperationPopListener


    override fun initView(contentView: View) {
        setPopWidth(MATCH_PARENT)
        holder = LoginOutViewHolder(contentView)
        holder.tvSure.setOnClickListener(this)
        holder.tvCancel.setOnClickListener(this)
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        // Each call overwrites the previous listener, and param goes unused.
        this.listener = listener
    }

    override fun getPopLayout(): Int {
        return R.layout.pop_for_login_out
    }

    override fun onClick(view: View) {
        // Only the two holder buttons are handled. A click from any other view does nothing.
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

    private inner class LoginOutViewHolder(contentView: View) {
        val tvSure: TextView = contentView.findViewById(R.id.tv_sure_for_login_out)
        val tvCancel: TextView = contentView.findViewById(R.id.tv_cancel_for_login_out)
    }
}
