/*
 * Shows a web page whose title, url, action and share text come from the launch bundle. initData
 * reads them before initUi uses the title and action, and initListener starts loading.
 * WebViewUtils reports progress and errors through a listener that drives the progress bar and
 * swaps the success and failure layouts. The retry button restores the success layout and reloads.
 * For the detail action, a right toolbar button opens a share pop-up that shares the url with
 * shareDes as the title.
 */
package iot.moershu.com.commonlib.base

import android.text.TextUtils
import android.view.View

import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.pop.PopForWexinShare
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.commonlib.utils.WebViewUtils
import iot.moershu.com.commonlib.wx.WeiXinUtils
import iot.moershu.com.commonlib.wx.WxShareInfo

import kotlinx.android.synthetic.main.activity_for_common_web_page.*

class CommonWebPageActivity : BaseActivity<BaseViewModel>() {
    private var action=""
    private var title=""
    private var url=""
    private lateinit var webViewUtils: WebViewUtils//WebView
    private var shareDes=""
    private lateinit var wexinSharePop:PopForWexinShare

    override fun loadLayoutRes(): Int {
        return R.layout.activity_for_common_web_page
    }

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        // Each key falls back to an empty string, so a missing url makes loadingWebPage do
        // nothing.
        action=bundle.getString(Constant.KEY_FOR_WEB_PAGE_ACTION,"")
        title=bundle.getString(Constant.KEY_FOR_WEB_PAGE_TITLE,"")
        url=bundle.getString(Constant.KEY_FOR_WEB_PAGE_URL,"")
        shareDes=bundle.getString(Constant.KEY_FOR_WEB_OTHER_INFORMATION,"")
        webViewUtils= WebViewUtils(this)
        wexinSharePop= PopForWexinShare(this)
    }

    override fun initUi() {
        super.initUi()
        setTitle(title)
        setToolBarBg(R.color.colorPrimary)
        setLeft1Content("",R.drawable.cl_closestool_btn_back)
        // Without this action no right button content is set.
        if(Constant.ACTION_FOR_REFER_DETAIL == action){
            setRight1Content("",R.drawable.cl_find_information_share)//设置资讯详情的分享按钮
        }
    }

    override fun initListener() {
        loadingWebPage()
        tv_click_try_again_btn.setOnClickListener(this)
    }

    override fun onRight1Click(v: View) {
        super.onRight1Click(v)
        wexinSharePop.initPopShow(object :BasePopWindow.OperationPopListener(){
            override fun onSure(vararg objects: Any?) {
                super.onSure(*objects)
                if(!WeiXinUtils.hasInstallWx()){//未安装微信时提示分享失败
                    playToast(getString(R.string.sd_text_for_share_failure2))
                }else{
                    // objects[0] is passed to WeiXinUtils.toShare as the share target; anything
                    // other than an Int is ignored.
                    if(objects[0] is Int){
                        val info = WxShareInfo()
                        info.url = url
                        info.title = shareDes
                        info.imageRes = R.drawable.logo
                        info.reqTag="moershu_share"
                        WeiXinUtils.toShare(this@CommonWebPageActivity, objects[0] as Int, info)//分享到微信
                    }
                }
            }
        })

    }


    /**
     * 初始化WebView
     */
    private fun loadingWebPage(){
        // An empty url returns before touching the WebView, so the failure layout never appears
        // either.
        if(TextUtils.isEmpty(url))return
        webViewUtils.setWebView(wv_h5_content,url,object : WebViewUtils.LoadWebProgressListener{
            override fun onPageLoadProgress(progress: Int) {
                // At 100 or more the bar hides; below that it shows the value, so 40 sets progress
                // 40 and makes the bar visible.
                if (progress >= 100){
                    pb_web_loading_progress.visibility = View.GONE
                }else{
                    pb_web_loading_progress.progress = progress
                    pb_web_loading_progress.visibility = View.VISIBLE
                }
            }

            override fun onLoadError() {
                cl_loading_successfully.visibility= View.GONE
                cl_loading_failure.visibility=View.VISIBLE//加载页面失败
            }
        })
    }

    override fun subscribeEvents() {
    }

    override fun clickResponse(view: View) {
        // Shows the success layout again before reloading, because onLoadError only switches the
        // layouts one way.
        if(view ==tv_click_try_again_btn){//点击网络不好,重新加载WEB页面
            cl_loading_successfully.visibility=View.VISIBLE
            cl_loading_failure.visibility=View.GONE
            loadingWebPage()
        }
    }
}
