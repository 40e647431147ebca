/*
 * Shows a static help page for failed pairing, with a toolbar that has a back icon and a title. It
 * registers no listeners and subscribes to no events. Handling of the left toolbar button is left
 * to BaseActivity.
 */
package iot.moershu.com.pairingnetlib.ui

import android.view.View

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.pairingnetlib.R

class ActivityForADPairingHelp:BaseActivity<BaseViewModel>() {
    override fun loadLayoutRes(): Int = R.layout.activity_for_ad_pairing_help

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.pl_47a6ff)
        // An empty label with a drawable makes the left slot show only the back icon.
        setLeft1Content("", R.drawable.pl_closestool_btn_back)
        setLeftPadding(15)
        setTitle(R.string.ad_text_for_pairing_help)
    }

    override fun initListener() {

    }

    override fun subscribeEvents() {
    }

    override fun clickResponse(view: View) {
    }
}
