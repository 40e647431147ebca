/*
 * Tests the Discover tab of a signed-in home screen. One test opens a health article from the list
 * in the web page activity, before and after the home activity is recreated. The other checks that
 * the buy page opens the shop app by deep link only when the package manager holds an activity for
 * its scheme, and toasts otherwise.
 */
package iot.moershu.com.discover

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import iot.moershu.com.R
import iot.moershu.com.commonlib.base.CommonWebPageActivity
import iot.moershu.com.device.lastToast
import iot.moershu.com.host.Phone
import iot.moershu.com.mine.SignedIn
import iot.moershu.com.ui.discover.FragmentForDiscover
import iot.moershu.com.ui.discover.FragmentForDiscoverRefer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class DiscoverTest {
    private val phone = Phone()

    private fun articles(): RecyclerView {
        // The article list sits in FragmentForDiscoverRefer nested inside FragmentForDiscover.
        // single() fails when none or more than one of either is attached.
        val discover = (phone.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<FragmentForDiscover>().single()
        val refer = discover.childFragmentManager.fragments.filterIsInstance<FragmentForDiscoverRefer>().single()
        val list = refer.requireView().findViewById<RecyclerView>(R.id.xrv_list_for_base_list)
        // The list is returned only once more than four rows are laid out, within 5 s.
        assertTrue(phone.run(5000) { list.childCount > 4 })
        return list
    }

    /**
     * Job 26: Discover → health articles from HEALTH_REFER_LIST → tap → the article's page in
     * CommonWebPageActivity; again after the home screen is re-created (e.g. a process restore).
     */
    @Test
    fun healthArticleOpensInWebPage() {
        val backend = SignedIn.home(phone, R.id.rb_discover_for_home)
        articles()
        phone.screenshot("26-discover-articles")
        phone.run(1100) // past HttpRequestManager's 1 s repeat window
        // recreate builds a new activity and new fragments, so the list is looked up again instead
        // of reusing the first one.
        phone.top!!.recreate()
        phone.run(300)
        val list = articles()
        SignedIn.clickRow(list, "读懂尿常规报告")
        assertTrue(phone.waitFor(CommonWebPageActivity::class.java))
        phone.run(500)
        phone.screenshot("26-article")
        val web = phone.top!!.findViewById<WebView>(R.id.wv_h5_content)
        // The web view must load the tapped article's page path under the backend's base URL.
        assertEquals(backend.baseUrl() + "page/article-2", shadowOf(web).lastLoadedUrl)
    }

    /** Job 27: Buy page → shop app deep link when one is installed, else the not-installed toast. */
    @Test
    fun buyOpensShopAppElseToast() {
        SignedIn.home(phone, R.id.rb_discover_for_home)
        phone.top!!.findViewById<View>(R.id.rb_buy_for_discover).performClick()
        phone.run(500)
        phone.screenshot("27-buy")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        phone.top!!.findViewById<View>(R.id.iv_shop_bg_for_discover_buy).performClick()
        // With no app for the scheme, nothing is started and the not-installed toast shows.
        assertNull(app.nextStartedActivity)
        assertEquals(phone.top!!.getString(R.string.dr_text_for_not_installed), lastToast())

        // Registers a shop package with an activity that accepts ACTION_VIEW in the DEFAULT
        // category for the tmall scheme, so the app's deep link can resolve.
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val shop = ComponentName("com.tmall.wireless", "com.tmall.wireless.ShopActivity")
        pm.installPackage(PackageInfo().apply { packageName = shop.packageName })
        pm.addActivityIfNotPresent(shop)
        pm.addIntentFilterForActivity(shop, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tmall") })
        // Real time must pass the repeat-tap window before the same view takes a second tap; the
        // looper does not need to run meanwhile.
        Thread.sleep(1100)
        phone.top!!.findViewById<View>(R.id.iv_shop_bg_for_discover_buy).performClick()
        val intent = app.nextStartedActivity
        // The started intent must carry the shop URI with its shop id and resolve to the
        // registered activity.
        assertEquals("tmall://page.tm/shop?shopId=115791173", intent.dataString)
        assertEquals(shop, intent.resolveActivity(RuntimeEnvironment.getApplication().packageManager))
    }
}
