/*
 * Popup that lets the user pick one of five cleaning types. It highlights the current type and
 * reports a tapped type to the listener before closing. initView builds the holder, and setPopView
 * stores the listener, so both must run before highlighting or clicks work. Every highlight path
 * clears all five options first, so at most one stays selected.
 */
package iot.moershu.com.devicelib.pop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import iot.moershu.com.commonlib.base.BasePopWindow
import iot.moershu.com.devicelib.R
import iot.moershu.com.devicelib.utils.DlConstant

class PopForCleanType(activity: Activity) : BasePopWindow(activity), View.OnClickListener {

    /**
     * Set in initView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var holder: CleanTypeViewHolder
    /**
     * Set only by setPopView. A type click before that throws.
     */
    private lateinit var listener: OperationPopListener

    override fun getPopLayout() = R.layout.pop_for_clean_type

    override fun initView(contentView: View) {
        setPopWidth(ViewGroup.LayoutParams.MATCH_PARENT)

        holder = CleanTypeViewHolder(contentView)

        holder.ivCancel.setOnClickListener(this)
        holder.tvHaunchClean.setOnClickListener(this)
        holder.tvWomanClean.setOnClickListener(this)
        holder.tvSpecialClean.setOnClickListener(this)
        holder.tvSpaClean.setOnClickListener(this)
        holder.tvChildClean.setOnClickListener(this)
    }

    /**
     * param[0] is expected to be an Int type constant. A non-Int first value leaves the current
     * highlight untouched. An empty param, or a holder not yet built, throws; the catch only
     * prints that exception.
     */
    override fun setPopView(listener: OperationPopListener, vararg param: Any) {
        this.listener = listener
        try {
            if (param[0] is Int) {
                initIconStatus()
                val selectedStatus = param[0]
                // A value that matches none of the five constants leaves every option cleared.
                when(selectedStatus) {
                    DlConstant.TYPE_FOR_HAUNCH_CLEAN -> holder.tvHaunchClean.isSelected = true
                    DlConstant.TYPE_FOR_WOMAN_CLEAN -> holder.tvWomanClean.isSelected = true
                    DlConstant.TYPE_FOR_SPECIAL_CLEAN -> holder.tvSpecialClean.isSelected = true
                    DlConstant.TYPE_FOR_SPA_CLEAN -> holder.tvSpaClean.isSelected = true
                    DlConstant.TYPE_FOR_CHILD_CLEAN -> holder.tvChildClean.isSelected = true
                }
            }
        }catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Changes the highlight only while the popup is showing. When it is hidden, the call does
     * nothing, and the highlight set by setPopView stays.
     */
    fun setSelectStatus(state : Int) {
        if(!isShow) return
        initIconStatus()
        when(state) {
            DlConstant.TYPE_FOR_HAUNCH_CLEAN -> holder.tvHaunchClean.isSelected = true
            DlConstant.TYPE_FOR_WOMAN_CLEAN -> holder.tvWomanClean.isSelected = true
            DlConstant.TYPE_FOR_SPECIAL_CLEAN -> holder.tvSpecialClean.isSelected = true
            DlConstant.TYPE_FOR_SPA_CLEAN -> holder.tvSpaClean.isSelected = true
            DlConstant.TYPE_FOR_CHILD_CLEAN -> holder.tvChildClean.isSelected = true
        }
    }

    private fun initIconStatus() {
        holder.tvHaunchClean.isSelected = false
        holder.tvWomanClean.isSelected = false
        holder.tvSpecialClean.isSelected = false
        holder.tvSpaClean.isSelected = false
        holder.tvChildClean.isSelected = false
    }

    /**
     * Views are matched by equality against the holder's fields. A type tap reports its constant
     * and then dismisses. Cancel dismisses without calling the listener.
     */
    override fun onClick(view: View) {
        when(view) {
            holder.ivCancel -> dismissPop()
            holder.tvHaunchClean -> {
                listener.onSure(DlConstant.TYPE_FOR_HAUNCH_CLEAN)
                dismissPop()
            }
            holder.tvWomanClean -> {
                listener.onSure(DlConstant.TYPE_FOR_WOMAN_CLEAN)
                dismissPop()
            }
            holder.tvSpecialClean -> {
                listener.onSure(DlConstant.TYPE_FOR_SPECIAL_CLEAN)
                dismissPop()
            }
            holder.tvSpaClean -> {
                listener.onSure(DlConstant.TYPE_FOR_SPA_CLEAN)
                dismissPop()
            }
            holder.tvChildClean -> {
                listener.onSure(DlConstant.TYPE_FOR_CHILD_CLEAN)
                dismissPop()
            }
        }
    }

    /**
     * Looks up all six views once. Each cast throws if its id is missing from the layout or
     * belongs to a different view type.
     */
    private class CleanTypeViewHolder(contentView: View) {

        val ivCancel = contentView.findViewById(R.id.iv_cancel_btn_for_clean_type) as ImageView
        val tvHaunchClean = contentView.findViewById(R.id.tv_haunch_clean_for_clean_type) as TextView
        val tvWomanClean = contentView.findViewById(R.id.tv_woman_clean_for_clean_type) as TextView
        val tvSpecialClean = contentView.findViewById(R.id.tv_special_clean_for_clean_type) as TextView
        val tvSpaClean = contentView.findViewById(R.id.tv_spa_clean_for_clean_type) as TextView
        val tvChildClean = contentView.findViewById(R.id.tv_child_clean_for_clean_type) as TextView
    }

}
