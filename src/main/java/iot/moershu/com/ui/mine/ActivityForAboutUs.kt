/*
 * An "about" screen that shows the installed app version and sends taps to one of two agreement
 * pages or to an external web page. The base activity's hooks do the work: initUi fills the
 * toolbar and the version text, initListener registers this activity as the click handler for
 * three text views, and clickResponse decides what each tap opens.
 */
package iot.moershu.com.ui.mine

import android.view.View
import android.widget.TextView
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.AppUtils
import iot.moershu.com.userlib.ui.ActivityForAgreement
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_PRIVACY_POLICY
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_USER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_AGREEMENT_TYPE

/**
 * @Description: 关于界面
 */
class ActivityForAboutUs : BaseActivity<BaseViewModel>() {

    override fun loadLayoutRes(): Int = R.layout.activity_for_about_us

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.me_text_for_about_us)
        setLeft1Content("", R.drawable.al_closestool_btn_back)

        // The label is "V" plus the package version name, so a versionName of "1.2.0" displays as
        // "V1.2.0".
        findViewById<TextView>(R.id.text_app_version).text = "V${getVersionName()}"
    }

    override fun subscribeEvents() {}

    override fun initListener() {
        findViewById<TextView>(R.id.tv_agreement_user_for_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement_privacy_for_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_visit_home_page_for_about_us).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        // Matching is by view identity against a fresh findViewById for each id, so a click from
        // any other view falls through and does nothing.
        when (view) {
            findViewById<TextView>(R.id.tv_agreement_user_for_about_us) -> {
                // Both agreement rows open the same activity; only the type value passed under
                // KEY_FOR_AGREEMENT_TYPE differs, and that value picks which text is shown.
                switchToActivity(ActivityForAgreement::class.java,
                    KEY_FOR_AGREEMENT_TYPE to AGREEMENT_TYPE_FOR_USER)
            }
            findViewById<TextView>(R.id.tv_agreement_privacy_for_about_us) -> {
                switchToActivity(ActivityForAgreement::class.java,
                    KEY_FOR_AGREEMENT_TYPE to AGREEMENT_TYPE_FOR_PRIVACY_POLICY)
            }
            findViewById<TextView>(R.id.tv_visit_home_page_for_about_us) -> {
                AppUtils.goToSystemWebPage(this, "http://www.vendor.example")
            }
        }
    }

    private fun getVersionName(): String {
        // Reads versionName from this app's own PackageInfo; flag 0 asks for no extra package
        // details.
        return this.packageManager.getPackageInfo(packageName, 0).versionName
    }
}
