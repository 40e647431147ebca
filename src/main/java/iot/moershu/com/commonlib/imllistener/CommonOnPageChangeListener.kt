package iot.moershu.com.commonlib.imllistener

import androidx.viewpager.widget.ViewPager

/**
 * No-op base letting subclasses implement only the page change hook they use.
 */
open class CommonOnPageChangeListener : ViewPager.OnPageChangeListener {

    /**
     * All three hooks are empty, so a subclass overrides one without calling super.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

}
