/*
 * Lists recommendation entries on the discover page. Loading starts in lazyLoad through
 * refreshList, which FragmentForDiscover calls on this page from its own lazyLoad. Tapping an
 * entry opens CommonWebPageActivity with the refer-detail action, a fixed title, and the entry's
 * url and title as extras. Every click routed to clickResponse reloads the list.
 */
package iot.moershu.com.ui.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import iot.moershu.com.R
import iot.moershu.com.adapter.AdapterForReferList
import iot.moershu.com.commonlib.base.BaseListFragment
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.CommonWebPageActivity
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.entity.Refer
import iot.moershu.com.vm.DiscoverReferVm

/**
 * 推荐下面的列表
 */
class FragmentForDiscoverRefer : BaseListFragment<DiscoverReferVm, Refer>() {

    companion object {
        fun newInstance(): FragmentForDiscoverRefer {
            val args = Bundle()
            val fragment = FragmentForDiscoverRefer()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initUi() {
        super.initUi()
        // Marks this page as not visible to the user during UI setup.
        setUserVisibleHint(false)
    }

    override fun lazyLoad() {
        super.lazyLoad()
        refreshList()
    }

    override fun createListAdapter(): BaseRvAdapter<*> {
        // activity!! throws if the fragment is detached when the adapter is created.
        return AdapterForReferList(activity!!, listData)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // Uses the shared common empty layout, shown when the list has no entries.
        val emptyView =
            LayoutInflater.from(activity).inflate(R.layout.al_common_empty_layout, null)
        addEmptyView(emptyView)
    }

    override fun initListener() {
        super.initListener()
        listAdapter?.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(v: View, position: Int) {
                // The title extra comes from resources, while the entry's own title goes in
                // KEY_FOR_WEB_OTHER_INFORMATION beside its url.
                switchToActivity(
                    CommonWebPageActivity::class.java,
                    Pair(Constant.KEY_FOR_WEB_PAGE_ACTION, Constant.ACTION_FOR_REFER_DETAIL),
                    Pair(
                        Constant.KEY_FOR_WEB_PAGE_TITLE,
                        resources.getString(R.string.dr_text_for_refer_detail)
                    ),
                    Pair(Constant.KEY_FOR_WEB_PAGE_URL, listData[position].url),
                    Pair(Constant.KEY_FOR_WEB_OTHER_INFORMATION, listData[position].title)
                )
            }
        })
    }

    override fun clickResponse(view: View) {
        // Ignores which view was clicked; every view routed here triggers a reload.
        refreshList()
    }


    override fun subscribeEvents() {

    }
}
