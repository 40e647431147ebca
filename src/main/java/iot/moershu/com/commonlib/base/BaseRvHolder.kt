/*
 * Caches a row's child views by id in a SparseArray, so findViewById runs only on the first lookup
 * of each id; the result is cast to the caller's type.
 */
package iot.moershu.com.commonlib.base

import android.util.SparseArray
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BaseRvHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mViews: SparseArray<View> = SparseArray()

    fun <T> getView(viewId: Int): T {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        return view as T
    }
}
