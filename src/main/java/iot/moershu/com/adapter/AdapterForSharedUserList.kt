/*
 * Binds a ShareUser to a row showing the user's account, which is the phone number or else the
 * email. A bottom divider separates rows and is hidden after the last one.
 */
package iot.moershu.com.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.ShareUser

import java.util.ArrayList

class AdapterForSharedUserList(context: Context, data: ArrayList<ShareUser>) : BaseRvAdapter<ShareUser>(context, data) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_for_shared_user_list
    }

    override fun convert(h: BaseRvHolder, entity: ShareUser, position: Int) {
        val divider = h.getView<View>(R.id.v_bottom_divider_for_shared_user_item)
        val textAccount = h.getView<TextView>(R.id.tv_account_for_shared_user_item)

        divider?.let {
            // This is the reverse of the padding rule in the other lists. For size 2, row 0 shows
            // the divider and row 1 hides it.
            divider.visibility = (if (position==data.size-1) View.GONE else View.VISIBLE)
        }

        // A non-empty phone wins; otherwise the email is used, and a null email becomes "".
        val account: String = if (!TextUtils.isEmpty(entity.phone)) entity.phone
        else entity.email?:""

        textAccount?.let {
            textAccount.text = account
        }

    }
}
