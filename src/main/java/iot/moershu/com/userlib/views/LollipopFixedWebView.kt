package iot.moershu.com.userlib.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that is built on a context created from a fresh, empty configuration.
 */
class LollipopFixedWebView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0, defStyleRes: Int = 0)
 : WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes)
