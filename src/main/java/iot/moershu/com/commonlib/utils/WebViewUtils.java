package iot.moershu.com.commonlib.utils;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView for the app's H5 pages: JavaScript and DOM storage on, links open in the same
 * view, load progress and main-page load errors go to the listener.
 */
public class WebViewUtils
{

    public interface LoadWebProgressListener
    {
        void onPageLoadProgress(int progress);

        void onLoadError();
    }

    /**
     * The page's activity is taken for the callers' form; the settings need nothing from it.
     */
    public WebViewUtils(Activity activity)
    {
    }

    public void setWebView(WebView webView, String url, final LoadWebProgressListener listener)
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together these lay the page out at its own viewport width, then zoom out to fit the
        // screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // False lets this WebView load every link itself instead of handing it to another
                // app.
                return false;
            }

            // This overload exists only from Android 6.0, so older devices never report a load
            // error here.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Only a failed page counts; a missing image or script inside it does not.
                if (request.isForMainFrame())
                {
                    // listener is called without a null check, so it must not be null.
                    listener.onLoadError();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // newProgress runs from 0 to 100 and may be reported several times per page.
                listener.onPageLoadProgress(newProgress);
            }
        });
        webView.loadUrl(url);
    }
}
