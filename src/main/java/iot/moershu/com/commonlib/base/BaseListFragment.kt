package iot.moershu.com.commonlib.base

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xb.viewlib.xrecycler.XRecyclerView
import iot.moershu.com.commonlib.R

/**
 * A fragment showing one pull-to-refresh list (R.layout.base_list_layout). Views are found in
 * initData; the adapter, extra settings (xrvListOtherSet, addEmptyView) and the listData observer
 * are set up in initUi, after the subclass's initData has run; the refresh and load-more listener
 * and the retry click in initListener. Subclasses overriding these call super first. A failed
 * first load (listData null) shows tvTryAgain, whose click reaches clickResponse.
 */
abstract class BaseListFragment<VM : BaseListViewModel, T> : BaseFragment<VM>() {

    /**
     * The rows shown; the adapter made by createListAdapter must show this same list.
     */
    protected val listData = ArrayList<T>()

    /**
     * Null when createListAdapter returns null; the ?. calls below then do nothing.
     */
    protected var listAdapter: BaseRvAdapter<*>? = null

    /**
     * May be set in createListAdapter; a vertical LinearLayoutManager is used otherwise.
     */
    protected var layoutManager: RecyclerView.LayoutManager? = null

    protected lateinit var listView: XRecyclerView

    protected lateinit var tvTryAgain: View

    private lateinit var llHeaderContainer: LinearLayout

    private lateinit var flEmptyContainer: FrameLayout

    override fun getLayoutId(): Int {
        return R.layout.base_list_layout
    }

    protected abstract fun createListAdapter(): BaseRvAdapter<*>?

    override fun initData() {
        super.initData()
        // The fragment's view must exist when initData runs; otherwise this throws.
        val root = view!!
        listView = root.findViewById(R.id.xrv_list_for_base_list)
        tvTryAgain = root.findViewById(R.id.tv_try_again_for_base_list)
        llHeaderContainer = root.findViewById(R.id.ll_header_container_for_base_list)
        // All four views are found here, since initUi and initListener use them and would throw on
        // an unset lateinit.
        flEmptyContainer = root.findViewById(R.id.fl_empty_container_for_base_list)
    }

    override fun initUi() {
        super.initUi()
        // Made before the layout manager is chosen, so createListAdapter may still set
        // layoutManager.
        listAdapter = createListAdapter()
        listView.layoutManager = layoutManager ?: LinearLayoutManager(activity)
        listView.adapter = listAdapter
        xrvListOtherSet()
        // After xrvListOtherSet, so whatever that set up is already in place for the empty view.
        addEmptyView()
        // Headers are added in xrvListOtherSet, so clicks report positions in listData from here on.
        listAdapter?.setHeaderCount(listView.getHeaderCount())
        // Registered last, so a value already held by listData is shown only once the adapter and
        // header count are ready.
        vm.listData.observe(this, Observer { showListData(it) })
    }

    /**
     * Header views and other list settings.
     */
    protected open fun xrvListOtherSet() {
    }

    /**
     * Called after xrvListOtherSet, for subclasses that make their empty view here.
     */
    protected open fun addEmptyView() {
    }

    /**
     * Shown in place of the list while it has no rows.
     */
    protected fun addEmptyView(emptyView: View) {
        // Removing first means a second call replaces the empty view rather than stacking a second
        // one.
        flEmptyContainer.removeAllViews()
        flEmptyContainer.addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * A header above the list that stays while the list is empty or failed to load.
     */
    protected fun addContentHeader(header: View) {
        // Each call adds another header after the earlier ones; showListData never hides this
        // container.
        llHeaderContainer.addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    override fun initListener() {
        tvTryAgain.setOnClickListener(this)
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
        vm.loadListData(1)
    }

    private fun showListData(data: List<Any>?) {
        listView.showPage(vm, listData, data)
        listAdapter?.notifyDataSetChanged()
        // Retry only when the load failed and there is nothing to show; a failed refresh or
        // load-more with rows on screen keeps the list.
        val showRetry = data == null && listData.isEmpty()
        // Retry wins over the empty view. The empty view shows only if one was added.
        val showEmpty = !showRetry && listData.isEmpty() && flEmptyContainer.childCount > 0
        tvTryAgain.visibility = if (showRetry) View.VISIBLE else View.GONE
        flEmptyContainer.visibility = if (showEmpty) View.VISIBLE else View.GONE
        // Only the list is hidden; headers from addContentHeader stay in view.
        listView.visibility = if (showRetry || showEmpty) View.GONE else View.VISIBLE
    }
}
