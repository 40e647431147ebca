/*
 * Shows a full-width popup listing ApWifiInfo entries and reports the one the user taps. initView
 * builds the holder and sets up the RecyclerView with an adapter built over deviceWifiList.
 * setPopView refills that list, sizes the view to the entry count and refreshes the adapter.
 * Because setPopView uses the holder and adapter, initView must run before it. A tap hands the
 * chosen entry to the listener's onSure and then dismisses the popup.
 */
package iot.moershu.com.pairingnetlib.pop

import android.app.Activity
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.lib.tsmart.entity.ApWifiInfo
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.pairingnetlib.R
import iot.moershu.com.pairingnetlib.adapter.AdapterForSelectDeviceList
import java.util.ArrayList

class PopForSelectDevicesList(activity: Activity) : BasePopWindow(activity) {

    private lateinit var listener: OperationPopListener
    private lateinit var holder: SelectDeviceHolder
    private val deviceWifiList = ArrayList<ApWifiInfo>() //设备数据list
    private lateinit var deviceWifiListAdapter: AdapterForSelectDeviceList

    override fun getPopLayout(): Int {
        return R.layout.pop_for_multi_devices_list
    }

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setOutsideTouchable(false)
        holder = SelectDeviceHolder(contentView)

        holder.rvDeviceList.layoutManager = LinearLayoutManager(getActivity())
        deviceWifiListAdapter = AdapterForSelectDeviceList(getActivity(), deviceWifiList)
        holder.rvDeviceList.adapter = deviceWifiListAdapter
        deviceWifiListAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // The entry is read from deviceWifiList at the tapped position, and listener must
                // already be set by setPopView.
                listener.onSure(deviceWifiList[position])
                dismissPop()
            }
        })
    }

    override fun setPopView(listener: OperationPopListener, vararg param: Any?) {
        this.listener = listener

        // Any exception below, such as an empty param array, is printed and otherwise ignored.
        try {
            // If the first argument is not a list, the update is skipped and the previous entries
            // stay shown.
            if (param[0] is ArrayList<*>) {
                val apList = param[0] as ArrayList<ApWifiInfo>
                deviceWifiList.clear()
                deviceWifiList.addAll(apList)
                // With five or fewer entries, the height is set to fit every 44 dp row and the
                // scrollbar is hidden. For example, 3 entries give 132 dp. Above five entries, the
                // height is capped at 242 dp, which is five and a half rows, so the list scrolls.
                if (apList.size <= 5) {
                    holder.rvDeviceList.layoutParams.height = DensityUtil.dip2px(getActivity(), 44 * apList.size)
                    holder.rvDeviceList.setScrollBarSize(0)
                } else {
                    holder.rvDeviceList.layoutParams.height = DensityUtil.dip2px(getActivity(), 242)
                    // The scrollbar gets its size back after a shorter list hid it.
                    holder.rvDeviceList.setScrollBarSize(ViewConfiguration.get(getActivity()).scaledScrollBarSize)
                }
                // Redraws all rows after the whole data set has been replaced.
                deviceWifiListAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private class SelectDeviceHolder(contentView: View) {
        val rvDeviceList: RecyclerView = contentView.findViewById(R.id.rv_device_list_for_select_device)
    }
}
