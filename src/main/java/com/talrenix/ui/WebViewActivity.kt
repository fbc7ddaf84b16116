package com.talrenix.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity

/**
 * Shows the page named by the "URL" extra: a web page (store, wishlist) or a bundled asset
 * (file:///android_asset/...). Links open inside the same view; Back goes back in its history.
 */
class WebViewActivity : BaseActivity() {
    /**
     * Set in onCreate; onBackPressed uses it, so it is in place before Back can reach the view.
     */
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra(EXTRA_URL)
        // A recreated activity skips the load. A missing extra leaves the view blank.
        if (savedInstanceState == null && url != null) {
            webView.loadUrl(url)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the view's own history first. Only when none is left does it close
        // the screen.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_URL = "URL"

        @JvmStatic
        fun start(context: Context?, url: String?) {
            if (context == null) return
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }
}
