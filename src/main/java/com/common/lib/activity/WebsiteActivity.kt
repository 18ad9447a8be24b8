/*
 * A screen with a title bar and a WebView. onCreated reads the URL and an optional title from the
 * Intent's extras, and when no title is given, the page's own title fills the bar as it loads.
 * Back moves through the page's history before it closes the screen.
 */
package com.common.lib.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.common.lib.mvp.contract.EmptyContract
import com.common.lib.mvp.presenter.EmptyPresenter
import com.selratra.ssx.R

/**
 * Shows the web page whose URL is in extra "extra", titled by "extra_2" or else by the page.
 */
class WebsiteActivity : BaseActivity<EmptyContract.Presenter>(), EmptyContract.View {

    override fun getLayoutId(): Int = R.layout.lib_activity_website

    override fun onCreatePresenter(): EmptyContract.Presenter = EmptyPresenter(this)

    override fun onCreated(savedInstanceState: Bundle?) {
        setTopStatusBarStyle(findViewById(R.id.lib_title_bar))
        setViewsOnClickListener(R.id.lib_back)
        val title = intent.getStringExtra("extra_2")
        // A title passed in wins over the one reported by the page.
        if (!title.isNullOrEmpty()) setText(R.id.lib_title, title)
        val webView = findViewById<WebView>(R.id.lib_web_view)!!
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // Runs for each page loaded, so without a passed-in title the bar follows the
                // current page.
                if (title.isNullOrEmpty()) setText(R.id.lib_title, pageTitle)
            }
        }
        webView.loadUrl(intent.getStringExtra("extra") ?: "")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.lib_back) finish()
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.lib_web_view)!!
        // Steps back through the page history first; only when it is at its start does back close
        // the screen.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
