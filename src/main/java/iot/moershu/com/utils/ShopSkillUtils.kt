/*
 * Opens a shop page in an installed shopping app for a given shop id. skipToShop checks the
 * package behind hasTmallInstalled first and the one behind hasTaobaoInstalled second. It builds
 * that app's own deep-link URI with the id appended and hands it to gotoShop, which fires an
 * ACTION_VIEW intent. When neither package is present, nothing is launched and false is returned
 * so the caller can choose another route.
 */
package iot.moershu.com.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri

/**
 * 商城类的处理跳转工具类
 */
object ShopSkillUtils {

    /**
     * 天猫app 是否安装
     */
    private fun hasTmallInstalled(context: Context): Boolean {
        var packageInfo: PackageInfo? = null
        // getPackageInfo throws when the package is not installed, so packageInfo stays null and
        // the check reports false.
        try {
            packageInfo = context.packageManager.getPackageInfo("com.tmall.wireless", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return packageInfo != null
    }

    /**
     * 淘宝app 是否安装
     */
    private fun hasTaobaoInstalled(context: Context): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo("com.taobao.taobao", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return packageInfo != null
    }

    /**
     * 根据shopId 跳转到对应的店铺
     */
    fun skipToShop(context: Context, shopId: String): Boolean {
        // The first branch wins when both apps are installed, so a device with both always gets
        // the first app's link.
        if (hasTmallInstalled(context)) {
            gotoShop(context, "tmall://page.tm/shop?shopId=$shopId")
        } else if (hasTaobaoInstalled(context)) {
            gotoShop(
                context,
                "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=$shopId"
            )
        } else {
            return false
        }

        // True only means a matching app was found; gotoShop swallows launch exceptions, so a
        // failed startActivity still returns true.
        return true
    }

    private fun gotoShop(context: Context, shopUrl: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(shopUrl)
            // NEW_TASK lets startActivity work from a non-Activity context such as the application
            // context, which would otherwise throw.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
