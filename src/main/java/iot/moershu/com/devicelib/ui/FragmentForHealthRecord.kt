/*
 * Lists the health records of one device inside a fragment, using the same adapter and click
 * handling as the activity list screen but a different empty layout. Callers create it through
 * newInstance, which stores the device uid and the is-my-record flag in the arguments. Loading
 * waits until lazyLoad, which reads those arguments, resolves the device id, configures the view
 * model and refreshes. A true delete result from the view model triggers another refresh.
 */
package iot.moershu.com.devicelib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import iot.moershu.com.commonlib.base.BaseListFragment
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.entity.HealthRecord
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.adapter.AdapterForHealthRecord
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.vm.HealthRecordListVm
import java.text.SimpleDateFormat
import java.util.Date

class FragmentForHealthRecord:BaseListFragment<HealthRecordListVm,HealthRecord>(){

    companion object{
        /**
         * Use this factory rather than the constructor, because lazyLoad reads arguments with !!
         * and throws when they were never set.
         */
        fun newInstance(deviceUid:String,isMyRecord:Boolean):FragmentForHealthRecord{
            return FragmentForHealthRecord().apply {
                Bundle().run {
                    putString(Constant.KEY_FOR_DEVICE_UID,deviceUid)
                    putBoolean(DlConstant.KEY_FOR_IS_MY_HEALTH_RECORD,isMyRecord)
                    arguments=this
                }
            }
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // A missing device gives an empty id, and a missing flag defaults to false. Unlike the
        // activity, the flag comes from the caller.
        vm.initParam(GlobalInfoManager.getDeviceByDeviceUid(arguments!!.getString(Constant.KEY_FOR_DEVICE_UID,""))?.run { this.deviceId }?:"",arguments!!.getBoolean(DlConstant.KEY_FOR_IS_MY_HEALTH_RECORD,false))
        // Each call to lazyLoad re-initializes the parameters and reloads from the start.
        refreshList()
    }

    override fun createListAdapter(): BaseRvAdapter<*> {
        // activity!! throws if the adapter is created while the fragment is not attached to an
        // activity.
        return AdapterForHealthRecord(activity!!,listData)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(LayoutInflater.from(activity).inflate(R.layout.dl_health_record_empty_layout, null))
    }

    override fun subscribeEvents() {
        vm.deleteRecordMld.observe(this, androidx.lifecycle.Observer {
            if (it){
                refreshList()
            }
        })
    }
    override fun initListener() {
        super.initListener()
        listAdapter?.setOnRvViewInItemClickListener(object:BaseRvAdapter.OnRvViewInItemClickListener{
            override fun onViewInItemClick(v: View, position: Int) {
                when(v.id){
                    R.id.cl_content_container_for_health_record_item->{
                        listData[position].run {
                            // The timestamp is shown as minutes-precision text in the device's
                            // default time zone.
                            val sds = SimpleDateFormat("yyyy/MM/dd HH:mm")
                            switchToActivity( ActivityForHealthReportDetail::class.java, DlConstant.KEY_FOR_MEASURE_RESULT to this.v,
                                    DlConstant.KEY_FOR_MEASURE_RESULT_CREATE_TIME to sds.format(Date(createTime)))
                        }
                    }
                    R.id.cl_delete_container_for_health_record_item->{
                        // Deletion only sends the request; the list reloads once deleteRecordMld
                        // emits true.
                        vm.deleteRecord(listData[position].id)
                    }
                }
            }
        }, R.id.cl_content_container_for_health_record_item, R.id.cl_delete_container_for_health_record_item)
    }

    override fun clickResponse(view: View) {

    }
}
