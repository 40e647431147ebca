/*
 * Shows a full-width popup asking the user to accept or decline the user agreement and privacy
 * policy. initView finds the views and wires both buttons to onClick. It also turns the two
 * document titles inside the content text into links that open ActivityForAgreement with the
 * matching type. setPopView only stores the listener, and onClick reports agree as onSure and
 * decline as onCancel before dismissing, so setPopView has to have run before either button is
 * tapped.
 */
package iot.moershu.com.userlib.pop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.ui.ActivityForAgreement
import iot.moershu.com.userlib.utils.FormatUtil
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_PRIVACY_POLICY
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_USER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_AGREEMENT_TYPE

class PopForAgreement : BasePopWindow, View.OnClickListener{

    /**
     * Set from the constructor and applied in initView as the outside-touch setting, so false
     * keeps the popup open until one of its buttons is tapped.
     */
    private var canDismiss = false

    constructor(activity: Activity, canDismiss: Boolean) : super(activity) {
        this.canDismiss = canDismiss
    }

    private lateinit var holder: AgreementViewHolder
    private lateinit var listener: OperationPopListener

    override fun getPopLayout() =
        R.layout.pop_for_agreement_and_policy

    override fun initView(contentView: View) {
        popWidth = LinearLayout.LayoutParams.MATCH_PARENT
        isOutsideTouchable = canDismiss
        holder = AgreementViewHolder(contentView)
        holder.tvAgree.setOnClickListener(this)
        holder.tvNotAgree.setOnClickListener(this)

        // Underline the user agreement and privacy policy texts and open the matching page on click
        FormatUtil.addUnderLineAndClick(holder.tvAgreementContent, false, object : FormatUtil.TextClickListener{
            override fun onTextClick(text: String?) {
                // The two strings compared here are the same ones passed as clickable targets at
                // the end of this call, so a tap on either link matches one branch; any other text
                // opens nothing.
                if (text == activity.resources.getString(R.string.lg_text_for_agreement_user)){
                    val intent = Intent(activity, ActivityForAgreement::class.java)
                    val bundle = Bundle()
                    // The type extra tells ActivityForAgreement which of the two documents to
                    // show; the privacy branch below differs only in this value.
                    bundle.putInt(KEY_FOR_AGREEMENT_TYPE, AGREEMENT_TYPE_FOR_USER)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                } else if (text == activity.resources.getString(R.string.lg_text_for_agreement_privacy)) {
                    val intent = Intent(activity, ActivityForAgreement::class.java)
                    val bundle = Bundle()
                    bundle.putInt(KEY_FOR_AGREEMENT_TYPE, AGREEMENT_TYPE_FOR_PRIVACY_POLICY)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
            }
        }, activity.resources.getColor(R.color.ul_47a6ff), activity.getString(R.string.lg_text_for_agreement_user), activity.resources.getString(R.string.lg_text_for_agreement_privacy))
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener
    }

    override fun onClick(view: View) {
        if (view == holder.tvAgree) {
            // The listener is told before the popup closes, and clicks from any other view fall
            // through both branches and are ignored.
            listener.onSure()
            dismissPop()
        } else if (view == holder.tvNotAgree) {
            listener.onCancel()
            dismissPop()
        }
    }

    private class AgreementViewHolder {
        val tvAgreementContent: TextView
        val tvAgree: TextView
        val tvNotAgree: TextView

        constructor(contentView: View) {
            tvAgreementContent = contentView.findViewById(R.id.tv_content_for_agreement_pop)
            tvAgree = contentView.findViewById(R.id.tv_agree_for_agreement_pop)
            tvNotAgree = contentView.findViewById(R.id.tv_not_agree_for_agreement_pop)
        }
    }
}
