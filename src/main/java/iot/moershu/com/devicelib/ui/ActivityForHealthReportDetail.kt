/*
 * Shows the report of one measurement. A result string and its creation time from the launching
 * bundle are parsed by MeasureResultParser into HealthIndex entries, which fill fourteen index
 * views, the time, the two count texts and a suggestion. initData must run before initUi, because
 * it fills measureResultInfo and healthIndexTvList, which setMeasureResult reads by position. The
 * toolbar is hidden, a view sized to the status bar height sits above the content, and the back
 * icon closes the screen.
 */
package iot.moershu.com.devicelib.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import iot.moershu.com.commonlib.base.BaseActivity
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.utils.DensityUtil
import iot.moershu.com.datalib.entity.HealthIndex
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.utils.DlConstant
import iot.moershu.com.devicelib.utils.MeasureResultParser

/**
 * 单次测量健康检测报告
 */
class ActivityForHealthReportDetail : BaseActivity<BaseViewModel>() {
    /**
     * Holds the views in the same order as the parsed entries: positions 0 to 13 are the index
     * values, followed by the creation time, the exception count and the normal count.
     */
    private val healthIndexTvList = ArrayList<TextView>()
    private lateinit var measureResultInfo: ArrayList<HealthIndex>

    override fun loadLayoutRes(): Int = R.layout.activity_for_health_report_detail

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
        findViewById<View>(R.id.v_status_bar_place_holder_for_health_report_detail)
            .layoutParams.height = DensityUtil.getStatusHeight(this)

        // Missing bundle values become empty strings; setMeasureResult then shows nothing unless
        // the parser returns exactly 17 entries.
        measureResultInfo = MeasureResultParser.parserData(getBundle()
            .getString(DlConstant.KEY_FOR_MEASURE_RESULT, "")
            , getBundle().getString(DlConstant.KEY_FOR_MEASURE_RESULT_CREATE_TIME, ""))
        healthIndexTvList.add(findViewById(R.id.tv_hemameba_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_ketone_body_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_nitrite_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_urobilinogen_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_bilirubin_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_protein_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_glucose_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_usg_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_occult_blood_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_ph_value_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_vitamin_c_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_calcium_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_creatinine_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_microalbumin_index_value_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_create_time_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_exception_num_for_health_report_detail))
        healthIndexTvList.add(findViewById(R.id.tv_normal_num_for_health_report_detail))
    }

    override fun initUi() {
        super.initUi()
        setToolBarShow(false)
        setMeasureResult()
    }

    private fun setMeasureResult() {
        // Any other size leaves every text, including the suggestion, as the layout sets it.
        if (measureResultInfo.size != 17) {
            return
        }
        var exceptionCount = 0
        var normalCount = 0
        for (i in 0 until 17) {
            measureResultInfo[i].let {
                // For index entries, the background drawable's level is set to the value so its
                // look can change with it. Values 1 to 3 count as normal, 4 counts as an
                // exception, and any other value, such as 0, counts as neither.
                if (i < 14) {
                    healthIndexTvList[i].text = it.getResult()
                    val drawable = healthIndexTvList[i].background
                    drawable.level = it.getValue()
                    if (it.getValue() > 0 && it.getValue() < 4) {
                        normalCount++
                    }
                    if (it.getValue() == 4) {
                        exceptionCount++
                    }
                } else if (i == 14) {
                    findViewById<TextView>(R.id.tv_create_time_for_health_report_detail).text = it.getResult()
                } else if (i == 15) {
                    findViewById<TextView>(R.id.tv_exception_num_for_health_report_detail).text = resources
                        .getString(R.string.hrp_text_for_exception_num, it.getValue())
                } else if (i == 16) {
                    findViewById<TextView>(R.id.tv_normal_num_for_health_report_detail).text = resources
                        .getString(R.string.hrp_text_for_normal_num, it.getValue())
                }
            }
        }
        // A single exception picks suggestion 3 whatever else was found. With no exception and no
        // normal value, for example all fourteen values at 0, suggestion 1 is used. Otherwise, for
        // example values 2 and 3 with the rest at 0, suggestion 2 is used.
        if (exceptionCount > 0) {
            findViewById<TextView>(R.id.tv_suggestion_text_for_health_report_detail).text =
                resources.getString(R.string.hrp_text_for_suggestion_3)
        } else if (normalCount <= 0) {
            findViewById<TextView>(R.id.tv_suggestion_text_for_health_report_detail).text =
                resources.getString(R.string.hrp_text_for_suggestion_1)
        } else {
            findViewById<TextView>(R.id.tv_suggestion_text_for_health_report_detail).text =
                resources.getString(R.string.hrp_text_for_suggestion_2)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_go_back_icon_for_health_report_detail).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        if (view == findViewById<ImageView>(R.id.iv_go_back_icon_for_health_report_detail)) {
            finish()
        }
    }

    override fun subscribeEvents() {
    }
}
