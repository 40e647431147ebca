package iot.moershu.com.commonlib.base

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.xb.viewlib.xrecycler.XRecyclerView
import iot.moershu.com.commonlib.R

/**
 * A page showing one pull-to-refresh list (R.layout.base_list_layout) under the common title bar.
 * The list view is found in initData; the adapter, extra settings (xrvListOtherSet) and the
 * listData observer are set up in initUi, after the subclass's initData has run; the refresh and
 * load-more listener is attached in initListener. Subclasses overriding these call super first.
 */
abstract class BaseListActivity<VM : BaseListViewModel, T> : BaseActivity<VM>() {

    /**
     * The rows shown; the adapter made by createListAdapter must show this same list.
     */
    protected val listData = ArrayList<T>()

    /**
     * Null when createListAdapter returns null; the ?. calls below then do nothing.
     */
    protected var listAdapter: BaseRvAdapter<*>? = null

    protected lateinit var listView: XRecyclerView

    private lateinit var flEmptyContainer: FrameLayout

    override fun loadLayoutRes(): Int {
        return R.layout.base_list_layout
    }

    protected abstract fun createListAdapter(): BaseRvAdapter<*>?

    override fun initData() {
        super.initData()
        // Must be found here, because initUi and initListener use listView and would throw on an
        // unset lateinit.
        listView = findViewById(R.id.xrv_list_for_base_list)
        flEmptyContainer = findViewById(R.id.fl_empty_container_for_base_list)
    }

    override fun initUi() {
        super.initUi()
        listView.layoutManager = LinearLayoutManager(this)
        listAdapter = createListAdapter()
        listView.adapter = listAdapter
        // Runs after the adapter is attached, so headers and the empty view added here go onto the
        // list that is shown.
        xrvListOtherSet()
        // Headers are added in xrvListOtherSet, so clicks report positions in listData from here on.
        listAdapter?.setHeaderCount(listView.getHeaderCount())
        // Registered last, so a value already held by listData is shown only once the adapter and
        // header count are ready.
        vm.listData.observe(this, Observer { showListData(it) })
    }

    /**
     * Header views, empty view and other list settings.
     */
    protected open fun xrvListOtherSet() {
    }

    /**
     * Shown in place of the list while it has no rows.
     */
    protected fun addEmptyView(emptyView: View) {
        flEmptyContainer.removeAllViews()
        flEmptyContainer.addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun initListener() {
        listView.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                refreshList()
            }

            override fun onLoadMore() {
                // Asks for the page after the one asked last; loadListData records the new index
                // before its rows arrive.
                vm.loadListData(vm.pageIndex + 1)
            }
        })
    }

    protected fun refreshList() {
        // Page 1 makes showPage replace the rows instead of appending.
        vm.loadListData(1)
    }

    private fun showListData(data: List<Any>?) {
        listView.showPage(vm, listData, data)
        listAdapter?.notifyDataSetChanged()
        // The empty view shows only if addEmptyView was called; without one an empty list stays
        // visible.
        val showEmpty = listData.isEmpty() && flEmptyContainer.childCount > 0
        flEmptyContainer.visibility = if (showEmpty) View.VISIBLE else View.GONE
        listView.visibility = if (showEmpty) View.GONE else View.VISIBLE
    }
}

/**
 * Puts a page that arrived into [rows], as both list screens show it: page 1 replaces the rows,
 * later pages are appended, a failed load (null) keeps them; ends the refresh or load-more and
 * tells the list whether more pages are left.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> XRecyclerView.showPage(vm: BaseListViewModel, rows: MutableList<T>, data: List<Any>?) {
    // Page 1 or below counts as a refresh. Rows are cleared only when data arrived, so a failed
    // refresh keeps the old rows.
    if (vm.pageIndex <= 1) {
        refreshComplete()
        if (data != null) rows.clear()
    } else {
        loadMoreComplete()
    }
    if (data != null) {
        // The cast is unchecked: elements are not checked against T here, and a wrong type fails
        // only where a row is read as T.
        rows.addAll(data as List<T>)
        // Example: total 25 and pages of 10 rows; after page 3 rows.size is 25 >= 25, so load-more
        // stops. With total 0 it stops after page 1. A failed load leaves this flag unchanged.
        setNoMore(data.isEmpty() || rows.size >= vm.total)
    }
}
