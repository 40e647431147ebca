/*
 * Shows the settings screen for one device. Name, version, id and model come from
 * GlobalInfoManager, and the sprayer and energy-saving switches send attribute commands through
 * SettingVm. Overlay views cover the switches when the device is offline or faulted, and the
 * sprayer's overlay also covers it in the sit state; tapping an overlay shows a toast saying why.
 * SettingVm LiveData pushes switch states and fault or sit changes back into the views. EventBus
 * stays registered from initData until onDestroy so a rename refreshes the shown name, and a
 * confirmed delete ends in a broadcast event and finish.
 */
package iot.moershu.com.devicelib.ui

import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.lifecycle.Observer

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.commonlib.event.EventData
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.tcp.MsAttributeIndex
import iot.moershu.com.datalib.utils.GlobalInfoManager
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.pop.PopForDeleteDeviceRemind
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.view.SwitchButton
import iot.moershu.com.devicelib.vm.SettingVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ActivityForSetting : BaseActivity<SettingVm>() {

    /**
     * Read from the launching bundle, empty when the key is absent; used for vm.init,
     * GlobalInfoManager lookups and the rename screen.
     */
    private lateinit var deviceUid : String
    /**
     * Built once and reused for every delete tap; its text is set anew on each tap, depending on
     * the user type.
     */
    private lateinit var deleteDevicePop: PopForDeleteDeviceRemind
    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_setting
    }

    /**
     * deviceUid is lateinit, so it must be assigned here before setDeviceInfo, eventMethod or
     * clickResponse read it.
     */
    override fun initData() {
        super.initData()

        setDarkStatusBar(false)
        // Paired with the unregister in onDestroy; eventMethod receives posted events on the main
        // thread.
        EventBus.getDefault().register(this)
        deviceUid = bundle.getString(Constant.KEY_FOR_DEVICE_UID,"")
        deleteDevicePop = PopForDeleteDeviceRemind(this@ActivityForSetting)
        vm.init(deviceUid)
    }

    override fun initUi() {
        super.initUi()

        setToolBarBg(R.color.dl_47a6ff)
        setTitle(R.string.st_text_for_title)
        setLeft1Content("",R.drawable.dl_closestool_btn_back)
        setDeviceInfo()
    }

    override fun subscribeEvents() {
        // Only a true result broadcasts, toasts and closes the screen; false leaves the screen
        // open without feedback.
        vm.deleteDeviceMld.observe(this,object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                if(t!!){
                    EventBus.getDefault().post(EventData().apply {
                        this.action = DlConstant.EVENT_ACTION_FOR_DELETE_DEVICE_SUCCESSFULLY
                    })
                    playToast(getString(R.string.st_share_delet_device_success))
                    finish()
                }
            }
        })

        // The listener is detached while syncing the switch so the update does not send a command back
        vm.prayerCleanMld.observe(this,object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                findViewById<SwitchButton>(R.id.sb_switch_sprayer_for_setting).setOnCheckedChangeListener(null)
                findViewById<SwitchButton>(R.id.sb_switch_sprayer_for_setting).setChecked(t!!)
                setSprayerSwitchListener()
            }
        })

        vm.saveEnergyMld.observe(this,object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                findViewById<SwitchButton>(R.id.sb_switch_save_energy_for_setting).setOnCheckedChangeListener(null)
                findViewById<SwitchButton>(R.id.sb_switch_save_energy_for_setting).setChecked(t!!)
                setSaveEnergySwitchListener()
            }
        })
        // Here t is the fault flag. The sprayer overlay hides only when the device is online, not
        // faulted and not sitting, while the energy overlay shows when the device is offline or
        // faulted. For example, online with t false and issit true leaves the sprayer overlay
        // visible and hides the energy overlay.
        vm.deviceFaultMld.observe(this,object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                findViewById<View>(R.id.v_off_line_sprayer_btn_for_setting).visibility = if(vm.operatedDevice.isOnline && !t!!&&!vm.issit()) View.GONE else View.VISIBLE
                findViewById<View>(R.id.v_off_line_save_energy_btn_for_setting).visibility = if(!vm.operatedDevice.isOnline ||t!!) View.VISIBLE else View.GONE
            }

        })
        vm.deviceSitMld.observe(this,object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                // The same sprayer rule, with the observed sit state and the device's current fault.
                findViewById<View>(R.id.v_off_line_sprayer_btn_for_setting).visibility = if(vm.operatedDevice.isOnline && TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())&&!t!!) View.GONE else View.VISIBLE
            }

        })
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventMethod(event : EventData){
        // Only the rename action is handled and others are ignored; the new name is reread from
        // GlobalInfoManager rather than taken from the event.
        when(event.action){
            DlConstant.EVENT_ACTION_FOR_RENAME_DEVICE_SUCCESSFULLY -> {
                val device = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)
                device?.let {
                    findViewById<TextView>(R.id.tv_current_name_for_setting).text = it.deviceName
                }
            }

        }
    }

    /**
     * A fault counts as present when hasFaultForDeviceCurrent returns a non-empty string. If no
     * device matches deviceUid, nothing is filled and both overlays keep their layout visibility.
     */
    private fun setDeviceInfo(){
        val device = GlobalInfoManager.getDeviceByDeviceUid(deviceUid)
        device?.let {
            findViewById<TextView>(R.id.tv_current_name_for_setting).text = it.deviceName
            findViewById<TextView>(R.id.tv_hard_version_value_for_setting).text = it.softwareVersion
            findViewById<TextView>(R.id.tv_device_id_value_for_setting).text = it.extAddr
            findViewById<TextView>(R.id.tv_device_model_value_for_setting).text = it.model
            findViewById<View>(R.id.v_off_line_sprayer_btn_for_setting).visibility = if(it.isOnline && TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())&&!vm.issit()) View.GONE else View.VISIBLE
            findViewById<View>(R.id.v_off_line_save_energy_btn_for_setting).visibility = if(!it.isOnline || !TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())) View.VISIBLE else View.GONE
        }
    }

    /**
     * These four views send their taps to clickResponse through this activity. The two switch
     * listeners are installed here and reinstalled by the LiveData observers after each
     * programmatic update.
     */
    override fun initListener() {
        findViewById<TextView>(R.id.tv_rename_for_setting).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_delete_device_for_setting).setOnClickListener(this)
        findViewById<View>(R.id.v_off_line_sprayer_btn_for_setting).setOnClickListener(this)
        findViewById<View>(R.id.v_off_line_save_energy_btn_for_setting).setOnClickListener(this)
        setSprayerSwitchListener()
        setSaveEnergySwitchListener()
    }

    /**
     * Runs on every checked change. Being offline is checked first; when online, the sit state
     * decides between the sit and fault toasts. Only an online device with no fault and no sit
     * gets the command, with isChecked mapped to 1 or 0.
     */
    private fun setSprayerSwitchListener(){
        findViewById<SwitchButton>(R.id.sb_switch_sprayer_for_setting).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(vm.operatedDevice.isOnline){
                    // Command 22 toggles the sprayer
                    if(TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())&&!vm.issit())
                        vm.sendCommand(MsAttributeIndex.Noz_Cleaning_INDEX,if(isChecked) 1 else 0)
                    else{
                        if(vm.issit()){
                            playToast(resources.getString(R.string.st_text_for_device_sit), 1)
                        }else{
                            playToast(resources.getString(R.string.st_text_for_device_fault), 1)
                        }
                    }
                }else{
                    playToast(resources.getString(R.string.st_text_for_device_off_line), 1)
                }
            }

        })
    }

    /**
     * Unlike the sprayer, the sit state does not block this switch; only being offline or a
     * non-empty fault string stops the command.
     */
    private fun setSaveEnergySwitchListener(){
        findViewById<SwitchButton>(R.id.sb_switch_save_energy_for_setting).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if(vm.operatedDevice.isOnline){
                    // Command 24 toggles energy saving
                    if(TextUtils.isEmpty(vm.hasFaultForDeviceCurrent()))
                        vm.sendCommand(MsAttributeIndex.Ene_Sav_Swi_INDEX,if(isChecked) 1 else 0)
                    else {
                        if(vm.issit()){
                            playToast(resources.getString(R.string.st_text_for_device_fault), 1)
                        }else{
                            playToast(resources.getString(R.string.st_text_for_device_fault), 1)
                        }
                    }
                }else{
                    playToast(resources.getString(R.string.st_text_for_device_off_line), 1)
                }
            }

        })

    }

    /**
     * Unregistering here stops EventBus from delivering events to this activity once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Matches the tapped view by identity against each findViewById result, so only the views
     * registered in initListener reach a branch.
     */
    override fun clickResponse(view: View) {
        when(view){
            findViewById<TextView>(R.id.tv_rename_for_setting) -> {
                switchToActivity(ActivityForRenameDevice::class.java,Pair(Constant.KEY_FOR_DEVICE_UID,deviceUid))
            }
            findViewById<TextView>(R.id.tv_delete_device_for_setting) -> {
                // userType 0 gets the own-device wording and any other value gets the
                // shared-device wording. Both paths confirm through the same popup, onSure calls
                // deleteDevice, and the result returns through deleteDeviceMld.
                if(vm.operatedDevice.userType == 0){
                    var content = getString(R.string.st_myself_delet_device)
                    deleteDevicePop.setContent(content)
                }else{
                    var content = getString(R.string.st_share_delet_device)
                    deleteDevicePop.setContent(content)
                }
                deleteDevicePop.initPopShow(object : BasePopWindow.OperationPopListener(){
                    override fun onSure(vararg t: Any?) {
                        super.onSure(*t)
                        vm.deleteDevice()
                    }
                })
            }
            // Explains why the sprayer overlay blocks the switch, in priority order offline,
            // fault, sit. An online device with no fault and no sit shows no toast.
            findViewById<View>(R.id.v_off_line_sprayer_btn_for_setting) -> {
                if(vm.operatedDevice.isOnline){
                    if(!TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())){
                        playToast(resources.getString(R.string.st_text_for_device_fault), 1)
                    }else{
                        if(vm.issit()) {
                            playToast(resources.getString(R.string.st_text_for_device_sit), 1)
                        }
                    }

                }else{
                    playToast(resources.getString(R.string.st_text_for_device_off_line), 1)
                }
            }
            // The energy overlay's toast covers only offline and fault, matching the energy
            // switch, which ignores the sit state.
            findViewById<View>(R.id.v_off_line_save_energy_btn_for_setting) -> {
                if(vm.operatedDevice.isOnline){
                    if(!TextUtils.isEmpty(vm.hasFaultForDeviceCurrent())){
                        playToast(resources.getString(R.string.st_text_for_device_fault), 1)
                    }
                }else{
                    playToast(resources.getString(R.string.st_text_for_device_off_line), 1)
                }
            }

        }
    }
}
