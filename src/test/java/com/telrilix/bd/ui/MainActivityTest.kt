/*
 * Exercises MainActivity through Robolectric. launch() runs the full create-start-resume sequence,
 * and the shadow WebView records loads, reloads and back steps. Connectivity is switched through
 * the shadow ConnectivityManager's default-network flag, and pull-to-refresh is fired by calling
 * the layout's listener directly. The cases cover the splash hand-off, WebView setup, the progress
 * bar, the topic subscription, the offline notice and its recovery, in-view links and the back
 * key.
 */
package com.telrilix.bd.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.telrilix.bd.R
import com.telrilix.bd.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val url = "https://stay-portal.example/"

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(online)
    }

    /**
     * SwipeRefreshLayout offers no public way to fire its listener, so the private field is read
     * by reflection. The spinner is switched on first so that the closing assertion proves the
     * activity's listener turned it off.
     */
    private fun refresh(activity: MainActivity) {
        activity.pullToRefresh.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.pullToRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertFalse(activity.pullToRefresh.isRefreshing)
    }

    @Test
    fun splashOpensMainActivityAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun onlineLoadsThePortal() {
        val activity = launch()
        val web = activity.myWebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, web.settings.cacheMode)
        assertEquals("StayPortal", web.settings.userAgentString)
        assertEquals(View.GONE, activity.noInternetLayout.visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.color_status), activity.window.statusBarColor)

        // The page callbacks are called by hand so the progress bar can be checked on both sides
        // of a load.
        web.webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        web.webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, activity.progressBar.visibility)
    }

    @Test
    fun subscribesToTheGlobalTopic() {
        // FirebaseMessaging is one shared instance, so its flag and topic set are reset here to
        // keep earlier launches from satisfying these checks.
        val fcm = FirebaseMessaging.getInstance()
        fcm.isAutoInitEnabled = false
        fcm.subscribedTopics.clear()
        launch()
        // Runs work queued on the main looper, where the subscription's completion callback and
        // its log line are expected to land.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fcm.isAutoInitEnabled)
        assertEquals(setOf("global"), fcm.subscribedTopics)
        assertTrue(ShadowLog.getLogsForTag("TAG").any { it.msg == "Global topic subscription successful" })
    }

    @Test
    fun offlineShowsTheNoticeAndRefreshChecksAgain() {
        setOnline(false)
        val activity = launch()
        assertEquals(View.VISIBLE, activity.noInternetLayout.visibility)
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertNull(shadowOf(activity.myWebView).lastLoadedUrl)

        refresh(activity)
        assertEquals(View.VISIBLE, activity.noInternetLayout.visibility)
        assertNull(shadowOf(activity.myWebView).lastLoadedUrl)

        setOnline(true)
        // Once online, the same refresh is expected to hide the notice and load the portal address
        // for the first time.
        refresh(activity)
        assertEquals(View.GONE, activity.noInternetLayout.visibility)
        assertEquals(url, shadowOf(activity.myWebView).lastLoadedUrl)
    }

    @Test
    fun refreshAfterALoadReloads() {
        val activity = launch()
        // After a successful first load, refresh should reload the page once rather than load the
        // address again.
        refresh(activity)
        assertEquals(1, shadowOf(activity.myWebView).reloadInvocations)
    }

    @Test
    fun linksOpenInsideTheWebView() {
        val web = launch().myWebView
        // A true result means the activity handles the navigation itself, and it is expected to
        // load the link in this same WebView.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"))
        assertEquals("https://elsewhere.example/page", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun backWalksHistoryThenLeaves() {
        val activity = launch()
        // Two pushed entries give the WebView history, so back must step back once and keep the
        // activity open.
        shadowOf(activity.myWebView).pushEntryToHistory(url)
        shadowOf(activity.myWebView).pushEntryToHistory(url + "news")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(activity.myWebView).goBackInvocations)
        assertFalse(activity.isFinishing)

        val bare = launch()
        // Activity's default back handling completes on key up, so both halves of the press are
        // sent. With no pushed history, the press should end the activity.
        bare.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        bare.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(bare.isFinishing)
    }
}
