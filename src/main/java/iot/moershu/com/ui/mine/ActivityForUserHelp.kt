/*
 * A help-question list built on BaseListActivity, where each HelpQuestion row opens a web page at
 * that item's url. A header view is added hidden and is shown or hidden as vm.headerShowMld emits.
 * An empty-state view is also registered. The first load is posted to the list view after initUi
 * rather than run inline.
 */
package iot.moershu.com.ui.mine

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import iot.moershu.com.R
import iot.moershu.com.adapter.AdapterForUserHelpList
import iot.moershu.com.commonlib.base.BaseListActivity
import iot.moershu.com.commonlib.base.BaseRvAdapter
import iot.moershu.com.commonlib.base.CommonWebPageActivity
import iot.moershu.com.commonlib.utils.Constant
import iot.moershu.com.datalib.entity.HelpQuestion
import iot.moershu.com.vm.UserHelpListVm

class ActivityForUserHelp : BaseListActivity<UserHelpListVm, HelpQuestion>() {

    override fun initData() {
        super.initData()
        setDarkStatusBar(false)
    }

    override fun clickResponse(view: View) {}
    override fun createListAdapter(): BaseRvAdapter<*>? =
        AdapterForUserHelpList(this, listData)

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // Inflated with no parent and starting as GONE; it stays hidden until headerShowMld emits
        // true.
        header =
            LayoutInflater.from(this).inflate(R.layout.header_for_user_help_list, null)
        header.visibility = View.GONE
        listView.addHeaderView(header)

        val emptyView = LayoutInflater.from(this).inflate(R.layout.al_common_empty_layout, null)
        addEmptyView(emptyView)
    }

    override fun initUi() {
        super.initUi()
        setCenterBg(R.color.al_eff2f7)
        setToolBarBg(R.color.al_47a6ff)
        setTitle(R.string.me_text_for_user_help)
        setLeft1Content("", R.drawable.al_closestool_btn_back)

        listView.post {
            // Defers the first refresh to a later main-thread message instead of running it during
            // initUi.
            refreshList()
        }
    }

    override fun subscribeEvents() {
        vm.headerShowMld.observe(this, Observer {
            header.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    override fun initListener() {
        super.initListener()
        // The click handler is attached only if the adapter exists. The reported position is used
        // directly as the index into listData.
        listAdapter?.let {
            it.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    switchToActivity(CommonWebPageActivity::class.java,
                        Constant.KEY_FOR_WEB_PAGE_TITLE to resources.getString(R.string.me_text_for_user_help_detail),
                        Constant.KEY_FOR_WEB_PAGE_URL to listData[position].url
                    )
                }
            })
        }
    }

    /**
     * Assigned in xrvListOtherSet; any read before that, such as a headerShowMld emission, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var header: View
}
