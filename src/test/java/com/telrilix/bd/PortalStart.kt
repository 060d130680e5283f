package com.telrilix.bd

import com.telrilix.bd.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches SplashActivity as the launcher does, follows it to MainActivity and prints
 * what the screen shows. Run by `mvn -q test -Dtest=PortalStart`.
 */
@RunWith(RobolectricTestRunner::class)
class PortalStart {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("activity: ${main.javaClass.simpleName}")
        println("url: ${shadowOf(main.myWebView).lastLoadedUrl}")
        println("offline notice shown: ${main.noInternetLayout.isShown}")
    }
}
