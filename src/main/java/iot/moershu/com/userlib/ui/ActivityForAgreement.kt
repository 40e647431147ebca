/*
 * Shows the user agreement or the privacy policy PDF in a web view by opening the bundled pdf.js
 * viewer page from assets and passing the chosen PDF's asset URL as its file query parameter.
 * initData must run before initUi: it reads the agreement type from the launch bundle into type,
 * and initUi picks the title and PDF from that value.
 */
package iot.moershu.com.userlib.ui

import android.os.Build
import android.view.View
import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.userlib.R
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_PRIVACY_POLICY
import iot.moershu.com.userlib.utils.UlConstant.AGREEMENT_TYPE_FOR_USER
import iot.moershu.com.userlib.utils.UlConstant.KEY_FOR_AGREEMENT_TYPE
import iot.moershu.com.userlib.views.LollipopFixedWebView

/**
 * 使用pdfjs加载用户协议/隐私政策PDF文档
 */
class ActivityForAgreement : BaseActivity<BaseViewModel>() {

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_agreement
    }

    /**
     * Holds 1 until initData replaces it with the bundle value, which falls back to the
     * user-agreement type when the key is absent.
     */
    private var type = 1

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        type = bundle.getInt(KEY_FOR_AGREEMENT_TYPE,AGREEMENT_TYPE_FOR_USER)
    }

    override fun initUi() {
        super.initUi()
        setToolBarBg(R.color.ul_47a6ff)
        //增强webView兼容性及功能
        val defaultSettings = findViewById<LollipopFixedWebView>(R.id.help_web).settings

        // The viewer is an HTML and JavaScript page, so script must be on, and file access lets it
        // reach the PDF in the asset folder.
        defaultSettings.javaScriptEnabled = true
        defaultSettings.allowFileAccess = true
        // These two settings exist from API 16; they let script running on a file URL page fetch
        // other file URLs such as the chosen PDF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            defaultSettings.allowFileAccessFromFileURLs = true
            defaultSettings.allowUniversalAccessFromFileURLs = true
        }

        //加载服务协议文本(需对Url地址进行处理,在其内容前拼接pdfjs中的资源路径及文件地址)
        val url = when(type){
            AGREEMENT_TYPE_FOR_USER -> {
                setTitle(R.string.lg_text_for_agreement_user_1)
                "file:///android_asset/Agreement.pdf"
            }
            AGREEMENT_TYPE_FOR_PRIVACY_POLICY -> {
                setTitle(R.string.lg_text_for_agreement_privacy_1)
                "file:///android_asset/Policy.pdf"
            }
            else -> {
                ""
            }
        }
        findViewById<LollipopFixedWebView>(R.id.help_web).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=$url")
        setLeft1Content("",R.drawable.ul_closestool_btn_back)
    }


    override fun initListener() {
    }

    override fun clickResponse(view: View) {
    }

    override fun subscribeEvents() {
    }


}
