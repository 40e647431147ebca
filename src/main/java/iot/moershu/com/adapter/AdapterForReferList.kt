/*
 * Binds a Refer item to a discover-list row showing its title and a shortened release time. A
 * bottom padding view is shown only under the last row, as in the device list.
 */
package iot.moershu.com.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.Refer

import java.util.ArrayList

class AdapterForReferList(context: Context, data: ArrayList<Refer>) : BaseRvAdapter<Refer>(context, data) {

    override fun getLayoutViewId(viewType: Int): Int = R.layout.item_for_discover_refer_list

    override fun convert(h: BaseRvHolder, entity: Refer, position: Int) {
        val textTitle = h.getView<TextView>(R.id.tv_name_for_refer_item)
        val textTime = h.getView<TextView>(R.id.tv_time_for_refer_item)
        val paddingBottom = h.getView<View>(R.id.v_bottom_padding_for_refer_item)
        paddingBottom?.let {
            // For 4 items, only position 3 shows the padding.
            paddingBottom.visibility = if (position<data.size-1) View.GONE else View.VISIBLE
        }

        textTitle?.let {
            textTitle.text = entity.title
        }

        textTime?.let {
            // Keeps the first 16 characters of releaseTime. That string must have at least 16
            // characters, or substring throws StringIndexOutOfBoundsException.
            textTime.text = entity.releaseTime.substring(0,16)
        }
    }
}
