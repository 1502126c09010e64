/*
 * On each connectivity broadcast, reads the active network's capabilities and reduces them to one
 * ConnectionEvent. It reports that event to the listener twice: first as the kind of network, then
 * as a yes or no. The owner must register the receiver for that broadcast.
 */
package app.norvator.tv.norvator.common.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Receives the connectivity broadcast and tells [listener] whether a network is there and which.
 */
class ConnectionMonitor(private val listener: ConnectionListener) : BroadcastReceiver() {

    enum class ConnectionEvent { NONE, WIFI, MOBILE, ETHERNET, OTHER }

    interface ConnectionListener {
        fun onNetworkEvent(evt: ConnectionEvent)
        fun onConnectivityChanged(hasNetwork: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network or no capabilities for it, which gives NONE.
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        val event = when {
            caps == null -> ConnectionEvent.NONE
            // Transports are tested in this order, so a network with both Wi-Fi and cellular
            // counts as WIFI.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionEvent.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionEvent.MOBILE
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionEvent.ETHERNET
            else -> ConnectionEvent.OTHER
        }
        listener.onNetworkEvent(event)
        // Always called after onNetworkEvent; OTHER counts as having a network.
        listener.onConnectivityChanged(event != ConnectionEvent.NONE)
    }
}
