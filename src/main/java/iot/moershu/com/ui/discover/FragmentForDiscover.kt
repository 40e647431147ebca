/*
 * Shows two pages, a recommendation list and a shop page, in a ViewPager switched by a radio group
 * in the title bar. The radio group and the pager each drive the other: checking a button sets the
 * pager's current item, and selecting a page checks the matching button. Both pages are children
 * of this fragment, and only the refer page's loading is started from this fragment's lazyLoad.
 */
package iot.moershu.com.ui.discover

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseFragment
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.commonlib.imllistener.CommonOnPageChangeListener
import iot.moershu.com.commonlib.utils.DensityUtil

/**
 * 推荐/购买页面
 */
class FragmentForDiscover : BaseFragment<BaseViewModel>() {
    /**
     * Both pages are created once with this fragment and handed to the pager; after a re-creation
     * the pager keeps the restored pages instead, so lazyLoad looks up the refer page it shows.
     */
    private val referFragment = FragmentForDiscoverRefer.newInstance()
    private val buyFragment = FragmentForDiscoverBuy.newInstance()

    companion object {
        fun newInstance(): FragmentForDiscover {
            val args = Bundle()
            val fragment = FragmentForDiscover()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initUi() {
        super.initUi()
        // Pushes the content below the status bar by sizing the placeholder to its height.
        requireView().findViewById<View>(R.id.v_status_bar_place_holder_for_discover).layoutParams.height =
            DensityUtil.getStatusHeight(activity)

        // The child fragment manager keeps the pages nested in this fragment's lifecycle.
        requireView().findViewById<ViewPager>(R.id.vp_fragment_container_for_discover).adapter = MFragmentAdapter(childFragmentManager)
        // With only two pages, a limit of 2 keeps both alive while off screen.
        requireView().findViewById<ViewPager>(R.id.vp_fragment_container_for_discover).offscreenPageLimit = 2

    }

    /**
     * Prefers a refer page that the child fragment manager already holds, such as one restored
     * after re-creation, and falls back to the field; this forwards the parent's lazy load to it.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        (childFragmentManager.fragments.filterIsInstance<FragmentForDiscoverRefer>().firstOrNull() ?: referFragment).lazyLoad()
    }

    override fun initListener() {
        requireView().findViewById<RadioGroup>(R.id.rg_title_bar_container_for_discover).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_buy_for_discover -> {
                        // Index 1 is buyFragment and index 0 is referFragment, matching getItem.
                        requireView().findViewById<ViewPager>(R.id.vp_fragment_container_for_discover).currentItem = 1
                    }
                    R.id.rb_refer_for_discover -> {
                        requireView().findViewById<ViewPager>(R.id.vp_fragment_container_for_discover).currentItem = 0
                    }
                    else -> {
                    }
                }
            }
        })

        requireView().findViewById<ViewPager>(R.id.vp_fragment_container_for_discover)
            .addOnPageChangeListener(object : CommonOnPageChangeListener() {
                // Checking a button here fires onCheckedChanged, which sets the page that is
                // already current, so the two listeners stop after one round.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    when (position) {
                        0 -> {
                            requireView().findViewById<RadioGroup>(R.id.rg_title_bar_container_for_discover)
                                .check(R.id.rb_refer_for_discover)
                        }

                        1 -> {
                            requireView().findViewById<RadioGroup>(R.id.rg_title_bar_container_for_discover)
                                .check(R.id.rb_buy_for_discover)
                        }
                        else -> {
                        }
                    }
                }
            })

    }

    /**
     * No view of this fragment routes clicks here.
     */
    override fun clickResponse(view: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_for_discover
    }

    override fun subscribeEvents() {

    }


    private inner class MFragmentAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        /**
         * Only positions 0 and 1 are requested because getCount is 2; any other value falls back
         * to buyFragment.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return referFragment
                1 -> return buyFragment
            }
            return buyFragment
        }

        override fun getCount(): Int {
            return 2
        }

    }

}
