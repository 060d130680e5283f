/*
 * Shows a remote site in a full-screen WebView, with a pull-to-refresh gesture and a "no internet"
 * layout. At creation it subscribes to the "global" messaging topic and checks connectivity
 * through InternetHelper. With access it configures the WebView and loads MAIN_URL; otherwise it
 * shows the offline layout. The noInternet flag, cleared only by loadWebPage, decides whether a
 * pull retries the full load or just reloads the current page, and MyBrowser keeps link navigation
 * in the WebView and toggles the progress bar around each load.
 */
package com.telrilix.bd.ui

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.messaging.FirebaseMessaging
import com.telrilix.bd.R
import com.telrilix.bd.helper.InternetHelper

class MainActivity : AppCompatActivity() {
    lateinit var myWebView: WebView
    var MAIN_URL: String? = "https://stay-portal.example/"
    lateinit var pullToRefresh: SwipeRefreshLayout
    /**
     * Starts true so that, until the first successful load, a pull runs the full setup in
     * loadWebPage rather than reload() on an empty WebView.
     */
    var noInternet = true
    lateinit var progressBar: ProgressBar
    lateinit var noInternetLayout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this,
                    R.color.color_status)
        }
        this.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        progressBar = findViewById(R.id.progress)
        myWebView = findViewById(R.id.webview)
        pullToRefresh = findViewById(R.id.pullToRefresh)
        noInternetLayout = findViewById(R.id.no_internet)
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        instanceFirebase()
        if (InternetHelper().hasNetworkAccess(this)) {
            loadWebPage()
        } else {
            noInternetLayout.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
        pullToRefresh.setOnRefreshListener { //reload content
            // Example: the app starts offline and noInternet stays true; once a pull finds access,
            // loadWebPage sets it to false and later pulls only call reload().
            if (noInternet) {
                if (InternetHelper().hasNetworkAccess(this)) {
                    progressBar.visibility = View.VISIBLE
                    loadWebPage()
                    // The swipe spinner stops at once; page progress is shown by progressBar
                    // through MyBrowser instead.
                    pullToRefresh.isRefreshing = false
                } else {
                    noInternetLayout.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    pullToRefresh.isRefreshing = false
                }
            } else {
                myWebView.reload()
                pullToRefresh.isRefreshing = false
            }
        }

    }

    private fun loadWebPage() {
        // Cleared here so that pull-to-refresh switches to reload(); nothing in this class sets it
        // back to true, even if the network later drops.
        noInternet = false
        noInternetLayout.visibility = View.GONE
        val webSettings = myWebView.settings
        myWebView.webViewClient = MyBrowser()
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        myWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webSettings.loadsImagesAutomatically = true
        // LOAD_NO_CACHE makes each load fetch from the network rather than from the WebView's
        // cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Replaces the whole default user agent, so the server sees only this value.
        myWebView.settings.userAgentString = "StayPortal"
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        myWebView.loadUrl(MAIN_URL)

    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history; only when no history is left does the default
            // activity handling run.
            if (myWebView.canGoBack()) {
                myWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private inner class MyBrowser : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Loading the URL in the same view and returning true keeps every link, including
            // those to other hosts, inside this WebView.
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }


    }

    private fun instanceFirebase() {
        // A failure is only logged and the app continues, so messages sent to the "global" topic
        // do not reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("global")
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.d("TAG", "Global topic subscription successful")
                    } else {
                        Log.e("TAG", "Global topic subscription failed. Error: ${task.exception}")

                    }
                }
    }
}
