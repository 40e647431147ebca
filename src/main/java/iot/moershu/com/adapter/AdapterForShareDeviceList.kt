/*
 * Binds a ShareDevice to a row by writing only its deviceName into the name view. Every view type
 * uses the same layout.
 */
package iot.moershu.com.adapter

import android.content.Context
import android.widget.TextView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.ShareDevice

import java.util.ArrayList

class AdapterForShareDeviceList(context: Context, data: ArrayList<ShareDevice>) : BaseRvAdapter<ShareDevice>(context, data) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_for_share_device_list
    }

    override fun convert(h: BaseRvHolder, entity: ShareDevice, position: Int) {
        val textName = h.getView<TextView>(R.id.tv_device_name_for_sd_item)

        // If the layout has no name view, the row is left unchanged.
        textName?.let {
            textName.text = entity.deviceName
        }
    }
}
