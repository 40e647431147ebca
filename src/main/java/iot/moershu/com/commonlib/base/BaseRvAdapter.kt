/*
 * Generic RecyclerView adapter base over an ArrayList. Subclasses supply a layout per view type
 * and fill each holder in convert, while the base inflates rows, wraps them in BaseRvHolder and
 * wires click handling. On each bind, the optional view-type filters decide whether the row click,
 * long-click and child-view click wrappers are attached, and then convert runs. The wrappers read
 * the current listener fields at click time, so a listener can be replaced after binding. Filters
 * and child ids, though, only take effect on rows bound after they are set.
 */
package iot.moershu.com.commonlib.base

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRvAdapter<T>(protected var context: Context, protected var data:ArrayList<T>) : RecyclerView.Adapter<BaseRvHolder>() {
    /**
     * View types whose rows get the row click and long-click wrappers; null or empty means every
     * row gets them.
     */
    private var itemTypesForItem: IntArray? = null
    /**
     * View types whose rows get the child-view click wrappers, set through setItemTypesInItem;
     * null or empty means every row.
     */
    private var itemTypesForViewInItem: IntArray? = null
    /**
     * Ids of child views inside a row that receive the child click wrapper; null or empty skips
     * child wiring entirely.
     */
    private var viewIdsInItem: IntArray? = null
    private var headerCount: Int = 0//顶部所占的行数
    private var onRvItemClickListener: OnRvItemClickListener? = null
    private var onRvItemLongClickListener: OnRvItemLongClickListener? = null
    private var onRvViewInItemClickListener: OnRvViewInItemClickListener? = null

    interface OnRvItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    interface OnRvViewInItemClickListener {
        fun onViewInItemClick(v: View, position: Int)
    }
    interface OnRvItemLongClickListener{
        fun onItemLongClick(v:View,position: Int)
    }

    constructor(context: Context) : this(context, ArrayList<T>())

    /**
     * Removes only the first element equal to bean, and refreshes the whole list even when bean
     * was absent.
     */
    fun remove(bean: T) {
        data.remove(bean)
        notifyDataSetChanged()
    }

    /**
     * With a non-zero count the reported click positions shift down by that many.
     */
    fun setHeaderCount(headerCount: Int) {
        this.headerCount = headerCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        // Inflated without a parent, so the root has no layout params; the check below gives it
        // match-parent width and wrap-content height so rows span the list.
        val view = View.inflate(context, getLayoutViewId(viewType), null)
        if (view.layoutParams == null) {
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val holder = BaseRvHolder(view)
        // Hook for one-time setup per created holder, before any bind.
        viewCreated(holder, viewType)
        return holder
    }

    /**
     * 刷新数据
     */
    fun updateList(list: ArrayList<T>) {
        // Keeps the caller's list reference rather than a copy, so the caller's later edits to
        // that list reach the adapter.
        data = list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T {
        // Index is a raw data index with no header adjustment; out of range throws
        // IndexOutOfBoundsException.
        return data[position]
    }

    /**
     * 按钮的点击事件
     */
    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // Listeners are set again on every bind, so a recycled holder picks up the current filter
        // result; a holder that fails the filter has those of an earlier bind removed.
        if (isNeedSetClickListener(position)) {//判断是否添加点击事件和适配器的绑定
            h.itemView.setOnClickListener(MyItemClickListenerAdapter(h))
            h.itemView.setOnLongClickListener(MyItemLongClickListenerAdapter(h))
        } else {
            h.itemView.setOnClickListener(null)
            h.itemView.setOnLongClickListener(null)
        }
        if ((viewIdsInItem != null) && (viewIdsInItem!!.isNotEmpty())) {
            if (isNeedSetViewInItemClickListener(position)) {//判断是否添加点击事件和适配器的绑定
                for (i in viewIdsInItem!!.indices) {
                    h.getView<View?>(viewIdsInItem!![i])?.setOnClickListener(
                        MyViewInItemClickListenerAdapter(
                            h,
                            viewIdsInItem!![i]
                        )
                    )
                }
            } else {
                for (id in viewIdsInItem!!) h.getView<View?>(id)?.setOnClickListener(null)
            }

        }
        // Runs after the listener wiring, so convert can override listeners on the same views.
        convert(h, data[position], position)//绑定控件和对应的值
    }

    /**
     * 判断某种类型的Item需不需要绑定点击事件
     */
    private fun isNeedSetClickListener(position: Int): Boolean {
        // Example: with types 1 and 3 registered, a row of type 2 falls through the loop and
        // returns false; with none registered, every row qualifies.
        if (itemTypesForItem == null || itemTypesForItem!!.isEmpty())
            return true
        val type = getItemType(position)
        for (currentType in itemTypesForItem!!) {
            if (type == currentType) return true
        }
        return false
    }

    /**
     * 判断某种类型的Item需不需要绑定点击事件
     */
    private fun isNeedSetViewInItemClickListener(position: Int): Boolean {
        // Same rule as isNeedSetClickListener, checked against the child-view type filter.
        if (itemTypesForViewInItem == null || itemTypesForViewInItem!!.isEmpty())
            return true
        val type = getItemType(position)
        for (currentType in itemTypesForViewInItem!!) {
            if (type == currentType) return true
        }
        return false
    }

    /**
     * Returns getItemViewType, so the type filters compare the row's view type.
     */
    fun getItemType(position: Int): Int {
        return getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Leaves any filter set by the vararg overload in force.
     */
    fun setOnRvItemClickListener(onRvItemClickListener: OnRvItemClickListener) {
        this.onRvItemClickListener = onRvItemClickListener
    }

    fun setOnRvItemClickListener(onRvItemClickListener: OnRvItemClickListener, vararg itemTypes: Int) {
        this.onRvItemClickListener = onRvItemClickListener
        // An empty vararg stores an empty array, which counts as no filter, so all types qualify.
        this.itemTypesForItem = itemTypes
    }

    fun setOnRvItemLongClickListener(onRvItemLongClickListener: OnRvItemLongClickListener){
        this.onRvItemLongClickListener=onRvItemLongClickListener
    }

    fun setOnRvViewInItemClickListener(onRvViewInItemClickListener: OnRvViewInItemClickListener, vararg viewIdsInItem: Int) {
        // Passing no ids stores an empty array, which turns child wiring off on later binds.
        this.viewIdsInItem = viewIdsInItem
        this.onRvViewInItemClickListener = onRvViewInItemClickListener
    }

    fun setItemTypesInItem(vararg itemTypes: Int) {
        this.itemTypesForViewInItem = itemTypes
    }

    private inner class MyItemClickListenerAdapter (private val h: BaseRvHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            if (onRvItemClickListener != null) {
                // Position is read at click time, so it follows moved rows; adapterPosition 3 with
                // headerCount 1 reports 2.
                onRvItemClickListener!!.onItemClick(v, h.adapterPosition - headerCount)
            }
        }
    }

    private inner class MyViewInItemClickListenerAdapter(private val h: BaseRvHolder, private val viewId: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (onRvViewInItemClickListener != null) {
                // The clicked child arrives as v, so one listener can tell registered ids apart by
                // v.id.
                onRvViewInItemClickListener!!.onViewInItemClick(v, h.adapterPosition - headerCount)
            }
        }
    }

    private inner class MyItemLongClickListenerAdapter(private val h: BaseRvHolder):View.OnLongClickListener{

        override fun onLongClick(v: View): Boolean {
            if(onRvItemLongClickListener !=null){
                onRvItemLongClickListener!!.onItemLongClick(v,h.adapterPosition - headerCount)
            }
            // A handled long press is consumed, so no normal click follows it.
            return onRvItemLongClickListener != null
        }
    }

    /**
     * Called once per created holder to choose the layout resource for that view type.
     */
    abstract fun getLayoutViewId(viewType: Int): Int

    /**
     * position here is the raw data index, not shifted by headerCount.
     */
    abstract fun convert(h: BaseRvHolder, entity: T, position: Int)


     /**
      * Empty by default, so overriding it is optional.
      */
     open fun viewCreated(vh: BaseRvHolder, viewType: Int) {

     }
}
