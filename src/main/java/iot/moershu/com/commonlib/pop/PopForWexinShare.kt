/*
 * Full-width popup anchored at the bottom that offers two WeChat share targets. setPopView only
 * stores the listener and ignores param. A tap passes the chosen WeiXinUtils target constant to
 * onSure and closes the popup. The popup never calls onCancel.
 */
package iot.moershu.com.commonlib.pop

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.wx.WeiXinUtils

class PopForWexinShare(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    private lateinit var holder: AgreementViewHolder
    private lateinit var listener: OperationPopListener

    override fun getPopLayout(): Int {
        return R.layout.wexin_share_pop
    }

    override fun initView(contentView: View) {
        setPopWidth(WindowManager.LayoutParams.MATCH_PARENT)
        setPosition(Gravity.BOTTOM)
        holder = AgreementViewHolder(contentView)
        holder.tvGoodFriend.setOnClickListener(this)
        holder.tvFriendsCircle.setOnClickListener(this)
    }

    /**
     * Must be called before any button click, because the lateinit listener throws if it was never
     * set.
     */
    override fun setPopView(listener: OperationPopListener, vararg param: Any) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        if (view == holder.tvGoodFriend) {
            listener.onSure(WeiXinUtils.SHARE_TO_GOOD_FRIEND)
            dismissPop()
        } else if (view == holder.tvFriendsCircle) {
            listener.onSure(WeiXinUtils.SHARE_TO_FRIENDS_CIRCLE)
            dismissPop()
        }
    }

    private inner class AgreementViewHolder(contentView: View) {
        val tvGoodFriend: TextView = contentView.findViewById(R.id.tv_share_to_good_friend_btn)
        val tvFriendsCircle: TextView = contentView.findViewById(R.id.tv_share_to_friends_circle_btn)
    }
}
