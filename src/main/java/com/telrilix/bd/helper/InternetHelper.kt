/*
 * Reports whether the device has an active network that runs over Wi-Fi or cellular. Below API 23
 * it checks the NetworkInfo type, and from API 23 on it checks the NetworkCapabilities transports.
 */
package com.telrilix.bd.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

class InternetHelper {

    fun hasNetworkAccess(context: Context?): Boolean {
        if (context == null) return false
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Before API 23 there is no activeNetwork, so the older NetworkInfo is used; other types,
        // such as ethernet, count as no access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val activeNetworkInfo = connMgr.activeNetworkInfo
                    ?: // no network is available
                    return false
            return (activeNetworkInfo.isConnected
                    && (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE))
        }
        val activeNetwork = connMgr.activeNetwork ?: return false
        val networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork)
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

}
