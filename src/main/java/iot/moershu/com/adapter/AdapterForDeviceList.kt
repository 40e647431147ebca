/*
 * Binds a TBDevice to a device-list row. The device's online flag sets the selected state of the
 * icon, the name and the status text, and it also picks the status string. A bottom padding view
 * is shown only on the last row.
 */
package iot.moershu.com.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.TBDevice

import java.util.ArrayList

class AdapterForDeviceList(context: Context, data: ArrayList<TBDevice>) : BaseRvAdapter<TBDevice>(context,data) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_for_device_list
    }

    /**
     * Any of the looked-up views may be null, so each one is updated only if the layout has it.
     */
    override fun convert(h: BaseRvHolder, entity: TBDevice, position: Int) {
        val imageIcon = h.getView<View>(R.id.iv_device_icon_for_device_item)
        val textName = h.getView<TextView>(R.id.tv_device_name_for_device_item)
        val textState = h.getView<TextView>(R.id.tv_on_off_text_for_device_item)
        val paddingBottom = h.getView<View>(R.id.v_bottom_padding_for_device_item)
        paddingBottom?.let {
            // For data.size 3, positions 0 and 1 get GONE and position 2 gets VISIBLE.
            paddingBottom.visibility = if (position<data.size-1)View.GONE else View.VISIBLE
        }
        imageIcon?.let {
            imageIcon.isSelected = entity.isOnline
        }
        textName?.let {
            textName.text = entity.deviceName
            textName.isSelected = entity.isOnline
        }

        textState?.let {
            textState.isSelected = entity.isOnline
            // The string follows the selected flag set just above, so online gives the on-line
            // text and offline gives the off-line text.
            textState.text = context.resources.getString(if (textState.isSelected) R.string.de_text_for_on_line else R.string.de_text_for_off_line)
        }
    }
}
