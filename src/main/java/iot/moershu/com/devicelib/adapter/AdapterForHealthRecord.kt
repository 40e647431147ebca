/*
 * Binds each health record to one list row. It formats the record's creation time, parses the
 * record's stored value into a list of measured items, and shows two of those items as text with a
 * background level. Spacer views appear only on the first row.
 */
package iot.moershu.com.devicelib.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.BaseRvHolder
import iot.moershu.com.datalib.entity.HealthRecord
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.utils.MeasureResultParser
import java.text.SimpleDateFormat

class AdapterForHealthRecord(context: Context, data: ArrayList<HealthRecord>) : BaseRvAdapter<HealthRecord>(context, data) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_for_health_record_list
    }

    override fun convert(h: BaseRvHolder, entity: HealthRecord, position: Int) {
        val tvMeasureTime: TextView? = h.getView(R.id.tv_measure_time_for_health_record_item)
        val tvGluoseIndex: TextView? = h.getView(R.id.tv_glucose_index_value_for_health_record_item)
        val tvCreatinineIndex: TextView? = h.getView(R.id.tv_creatinine_index_value_for_health_record_item)

        val topPaddingView: View? = h.getView(R.id.v_top_padding_for_health_record_item)
        val sideTopPaddingView: View? = h.getView(R.id.v_side_top_padding_for_health_record_item)
        // Only the row at position 0 shows the top spacers. Every other row sets them to GONE, so
        // the extra gap sits above the first item alone.
        topPaddingView?.visibility = if(position == 0) View.VISIBLE else View.GONE
        sideTopPaddingView?.visibility = if(position == 0) View.VISIBLE else View.GONE

        // The formatted time string is shown in the row and also passed to the parser.
        val measureTime = SimpleDateFormat("yyyy/MM/dd HH:mm").format(entity.createTime)
        tvMeasureTime?.text = measureTime
        // The parser must return at least 13 items, or the fixed indexes below throw.
        val measureItemList = MeasureResultParser.parserData(entity.v, measureTime)

        // index 6 holds the glucose result, index 12 the creatinine result
        val glucoseMeasureItem = measureItemList[6]
        tvGluoseIndex?.let {
            // The item's value becomes the background drawable's level, so a level-aware
            // background can change its look with the result.
            it.background.level = glucoseMeasureItem.value
            it.text = glucoseMeasureItem.result
        }

        val creatinineMeasureItem = measureItemList[12]
        tvCreatinineIndex?.let {
            it.background.level = creatinineMeasureItem.value
            it.text = creatinineMeasureItem.result
        }
    }

}
