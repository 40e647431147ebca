/*
 * Shows a single shop image. Tapping it calls ShopSkillUtils.skipToShop with the fixed id passed
 * in, and shows a "not installed" toast when that call returns false.
 */
package iot.moershu.com.ui.discover

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import iot.moershu.com.R
import iot.moershu.com.commonlib.base.BaseFragment
import iot.moershu.com.commonlib.base.BaseViewModel
import iot.moershu.com.utils.ShopSkillUtils

class FragmentForDiscoverBuy : BaseFragment<BaseViewModel>() {

    companion object {
        fun newInstance(): FragmentForDiscoverBuy {
            val args = Bundle()
            val fragment =
                FragmentForDiscoverBuy()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_shop_bg_for_discover_buy).setOnClickListener(this)
    }

    override fun clickResponse(view: View) {
        when (view) {
            // The clicked view is matched by looking the same image up again in this fragment's
            // view.
            requireView().findViewById<ImageView>(R.id.iv_shop_bg_for_discover_buy) -> {
                if (!ShopSkillUtils.skipToShop(
                        activity!!,
                        "115791173"
                    )
                ) {
                    // Reached only when skipToShop reports it could not open the shop.
                    playToast(resources.getString(R.string.dr_text_for_not_installed))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        // The layout name ends in _by, not _buy.
        return R.layout.fragment_for_discover_by
    }

    override fun subscribeEvents() {

    }
}
