/*
 * Shows the shop's login page in a WebView with JavaScript enabled and a bridge object injected
 * into it. The activity listens on the default EventBus only while it is started. A
 * LoginFinishedEvent with an error reveals the error text; any other runs the login hook, stores
 * the user in the session and opens the library.
 */
package com.talrenix.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.viewModels
import com.talrenix.NativeLoginBridge
import com.talrenix.events.LoginFinishedEvent
import com.talrenix.reader.R
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import unnamed.LoginHooks

/**
 * Shows the shop's login page. The page calls NativeLoginBridge.onLogin with the entered
 * credentials; LoginJob then logs in and posts LoginFinishedEvent, which stores the session and
 * opens the library, or shows the error.
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {
    private val viewModel: LoginViewModel by viewModels()

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        lockPortraitModeDependingOnDevice()
        val webView = findViewById<WebView>(R.id.loginWebView)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links the page follows load inside this WebView instead of
        // being handed to a browser.
        webView.webViewClient = WebViewClient()
        // Added before loadUrl because an injected object becomes visible to scripts only from the
        // next page load on.
        webView.addJavascriptInterface(NativeLoginBridge(), "NativeLoginBridge")
        if (savedInstanceState == null) {
            webView.loadUrl(viewModel.loginUrl)
        }
    }

    override fun onStart() {
        super.onStart()
        // Pairing register here with unregister in onStop means an event posted while the screen
        // is stopped is not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * EventBus finds this handler by its method name and calls it on the main thread, so views can
     * be touched directly.
     */
    fun onEventMainThread(event: LoginFinishedEvent) {
        if (event.isWithError) {
            LogUtil.w("Login failed: " + event.message)
            findViewById<TextView>(R.id.loginError).apply {
                text = getString(R.string.login_error)
                visibility = View.VISIBLE
            }
        } else {
            LoginHooks.onLoggedIn(this)
            SessionManager.getInstance()!!.logIn(event.user)
            viewModel.openLibrary(this)
        }
    }
}
