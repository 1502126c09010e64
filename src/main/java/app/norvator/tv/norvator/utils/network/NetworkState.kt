/*
 * Answers whether the currently active network carries cellular, Wi-Fi or Ethernet transport; each
 * check asks ConnectivityManager afresh.
 */
package app.norvator.tv.norvator.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Which transport the active network uses.
 */
object NetworkState {
    private fun has(ctx: Context, transport: Int): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no capabilities for the active network, every transport check returns false.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(transport)
    }

    /**
     * Tests for cellular transport of any kind, not a particular generation.
     */
    @JvmStatic
    fun is3GEnabled(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_CELLULAR)

    @JvmStatic
    fun isWifiEnabled(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isOnEthernet(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_ETHERNET)
}
