/*
 * Checks InternetHelper.hasNetworkAccess against Robolectric's shadow ConnectivityManager. Each
 * case either gives the active network capabilities with one transport or marks the default
 * network inactive, then asks the helper. Wi-Fi and cellular are expected to count as access.
 * Ethernet, an inactive network and a null context are expected not to.
 */
package com.telrilix.bd.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class InternetHelperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Replaces the active network's capabilities with a fresh set holding only the given
     * transport, so each call overrides the one before it.
     */
    private fun transport(type: Int): Boolean {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(type)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return InternetHelper().hasNetworkAccess(context)
    }

    @Test
    fun wifiAndCellularCountOthersDoNot() {
        assertTrue(transport(NetworkCapabilities.TRANSPORT_WIFI))
        assertTrue(transport(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertFalse(transport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    @Test
    fun noNetworkOrNoContextHasNoAccess() {
        assertFalse(InternetHelper().hasNetworkAccess(null))
        shadowOf(cm).setDefaultNetworkActive(false)
        assertFalse(InternetHelper().hasNetworkAccess(context))
    }
}
