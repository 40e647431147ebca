/*
 * Shows each ApWifiInfo in the given list as one row of the device-selection list. Each row fills
 * a single text view with the entry's ssid, and BaseRvAdapter handles the rest of the binding for
 * the data passed in.
 */
package iot.moershu.com.pairingnetlib.adapter

import android.content.Context
import android.widget.TextView
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.pairingnetlib.R
import java.util.ArrayList

class AdapterForSelectDeviceList(context: Context, data: ArrayList<ApWifiInfo>) :
    BaseRvAdapter<ApWifiInfo>(context, data) {

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_for_select_device_list
    }

    override fun convert(h: BaseRvHolder, entity: ApWifiInfo, position: Int) {
        h.getView<TextView>(R.id.tv_device_name_for_select_list)?.text = entity.ssid
    }
}
