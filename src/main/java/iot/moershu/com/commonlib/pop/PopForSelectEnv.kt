/*
 * Popup for picking the server environment. setPopView highlights the environment it receives. A
 * tap on one of the three options saves that choice through PtDataManager and closes the popup.
 * The listener passed in is never used, so nothing is called back and the choice lives only in
 * PtDataManager.
 */
package iot.moershu.com.commonlib.pop

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.velrivik.lib.tsmart.interfaces.TSmartEnvironment
import iot.moershu.com.commonlib.R
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.datalib.PtDataManager

/**
 * A null activity throws here before the base class is built.
 */
class PopForSelectEnv(activity: Activity?) : BasePopWindow(activity!!), View.OnClickListener {

    private lateinit var holder: SelectEnvViewHolder

    override fun getPopLayout(): Int {
        return R.layout.pop_for_select_env
    }

    override fun initView(contentView: View) {
        holder = SelectEnvViewHolder(contentView)
        setOutsideTouchable(false)
        setPopWidth(WindowManager.LayoutParams.MATCH_PARENT)
        holder.tvDevelop.setOnClickListener(this)
        holder.tvTest.setOnClickListener(this)
        holder.tvOfficial.setOnClickListener(this)
    }

    override fun setPopView(listener: BasePopWindow.OperationPopListener, vararg param: Any) {
        try {
            if (param[0] is Int) {
                // All three options are cleared first, so only the matching one ends up selected.
                initViewStatus()
                // 1 = develop, 2 = test, anything else = official
                when (param[0] as Int) {
                    TSmartEnvironment.HOST_DEVELOP -> holder.tvDevelop.isSelected = true
                    TSmartEnvironment.HOST_TEST -> holder.tvTest.isSelected = true
                    else -> holder.tvOfficial.isSelected = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViewStatus() {
        holder.tvDevelop.isSelected = false
        holder.tvTest.isSelected = false
        holder.tvOfficial.isSelected = false
    }

    /**
     * Only these three views have this click listener, so each click saves a choice before the
     * popup closes.
     */
    override fun onClick(v: View) {
        when (v) {
            holder.tvDevelop -> {
                PtDataManager.setEnv(TSmartEnvironment.HOST_DEVELOP)
            }
            holder.tvTest -> {
                PtDataManager.setEnv(TSmartEnvironment.HOST_TEST)
            }
            holder.tvOfficial -> {
                // The option shown as official saves HOST_RELEASE.
                PtDataManager.setEnv(TSmartEnvironment.HOST_RELEASE)
            }
        }
        dismissPop()
    }

    private inner class SelectEnvViewHolder(containerView: View) {
        val tvDevelop: TextView = containerView.findViewById(R.id.tv_develop_for_select_env)
        val tvTest: TextView = containerView.findViewById(R.id.tv_test_for_select_env)
        val tvOfficial: TextView = containerView.findViewById(R.id.tv_official_for_select_env)
    }
}
