package iot.moershu.com.commonlib.base

import androidx.lifecycle.MutableLiveData

/**
 * ViewModel 父类 for paged lists. loadListData(pageIndex) loads one page and posts its rows to
 * listData: null marks a failed load, an empty list an empty page. The list screens
 * (BaseListActivity/BaseListFragment) replace their rows for page 1 and append them otherwise.
 */
open class BaseListViewModel : BaseViewModel() {

    val listData = MutableLiveData<List<Any>>()

    /**
     * Number of items on the server. Lists that come in one piece leave it 0, so the screen never
     * asks for a next page.
     */
    @JvmField
    var total = 0

    val pageSize = 10

    /**
     * The page asked for last, starting at 1.
     */
    var pageIndex = 1
        /**
         * Only loadListData changes it.
         */
        private set

    fun setTotal(total: Int) {
        this.total = total
    }

    /**
     * Subclasses call super first so the page being loaded is known when its rows arrive.
     */
    open fun loadListData(pageIndex: Int) {
        // Set before any loading, so showPage can tell a refresh (1) from load-more when the rows
        // arrive.
        this.pageIndex = pageIndex
    }
}
