/*
 * Binds a HelpQuestion to a help-list row, showing its title with a bottom divider between rows.
 */
package iot.moershu.com.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.HelpQuestion

import java.util.ArrayList

class AdapterForUserHelpList(context: Context, data: ArrayList<HelpQuestion>) : BaseRvAdapter<HelpQuestion>(context, data) {
    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_for_user_help

    override fun convert(h: BaseRvHolder, entity: HelpQuestion, position: Int) {
        val textTitle = h.getView<TextView>(R.id.tv_title_for_user_help_item)
        val divider = h.getView<View>(R.id.v_bottom_divider_for_help_item)
        divider?.let {
            // The divider is hidden only on the final row. For 3 questions, rows 0 and 1 show it
            // and row 2 does not.
            divider.visibility = if (position==data.size-1) View.GONE else View.VISIBLE
        }
        textTitle?.let {
            textTitle.text = entity.title
        }
    }
}
