/*
 * Shows the health measurement records of one device as a list screen with an empty-state layout.
 * initData looks up the device by the uid in the launch bundle and gives its id to the view model
 * with the flag set to true. It then schedules the first load. Tapping a row's content area opens
 * the detail screen with that record's v value and its formatted creation time. Tapping the row's
 * delete area asks the view model to delete the record, and a true value on deleteRecordMld
 * reloads the list.
 */
package iot.moershu.com.devicelib.ui

import android.view.LayoutInflater
import android.view.View
import iot.moershu.com.commonlib.base.BaseListActivity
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

class ActivityForUserHealthReportHome:BaseListActivity<HealthRecordListVm,HealthRecord>(){

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // If the bundle has no uid, or no known device matches it, the view model gets an empty
        // device id instead of failing here.
        vm.initParam(GlobalInfoManager.getDeviceByDeviceUid(bundle.getString(Constant.KEY_FOR_DEVICE_UID,""))?.deviceId?:"",true)
        // Posting defers the first load onto the UI thread's queue, so it runs after initData and
        // the rest of the current setup have returned.
        listView.post { refreshList() }
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        addEmptyView(LayoutInflater.from(this).inflate(R.layout.al_common_empty_layout, null))
    }

    override fun createListAdapter(): BaseRvAdapter<*> {
        return AdapterForHealthRecord(this,listData)
    }

    override fun initUi() {
        super.initUi()
        setCenterBg(R.color.dl_eff2f7)
        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.hrc_text_for_measure_record)
        setLeft1Content("",R.drawable.dl_closestool_btn_back)
    }

    override fun subscribeEvents() {
        // Only a true result reloads the list, so a false result leaves the shown rows as they
        // are.
        vm.deleteRecordMld.observe(this, androidx.lifecycle.Observer {
            if (it){
                refreshList()
            }
        })
    }
    override fun initListener() {
        super.initListener()
        // Clicks are routed only for the two container ids passed as the last arguments. If
        // listAdapter is null, no listener is set.
        listAdapter?.setOnRvViewInItemClickListener(object:BaseRvAdapter.OnRvViewInItemClickListener{
            override fun onViewInItemClick(v: View, position: Int) {
                when(v.id){
                    R.id.cl_content_container_for_health_record_item->{
                        listData[position].run {
                            // createTime is read as epoch milliseconds and formatted in the
                            // device's default time zone and locale.
                            val sds = SimpleDateFormat("yyyy/MM/dd HH:mm")
                            switchToActivity(ActivityForHealthReportDetail::class.java, DlConstant.KEY_FOR_MEASURE_RESULT to this.v,
                                    DlConstant.KEY_FOR_MEASURE_RESULT_CREATE_TIME to sds.format(Date(createTime)))
                        }
                    }
                    R.id.cl_delete_container_for_health_record_item->{
                        // The list is not changed here; the rows update only when deleteRecordMld
                        // later reports true.
                        vm.deleteRecord(listData[position].id)
                    }
                }
            }
        }, R.id.cl_content_container_for_health_record_item, R.id.cl_delete_container_for_health_record_item)
    }

    override fun clickResponse(view: View) {

    }
}
