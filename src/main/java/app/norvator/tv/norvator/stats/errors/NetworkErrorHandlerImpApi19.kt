/*
 * Reports lost connectivity on older devices by listening for the system connectivity broadcast
 * through a ConnectionMonitor receiver. It opens the no-connection screen only when the reported
 * state has no network, and ignores network events.
 */
package app.norvator.tv.norvator.stats.errors

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.network.ConnectionMonitor

class NetworkErrorHandlerImpApi19 internal constructor(application: ExApplication, private val context: Context) :
    NetworkErrorHandler(application) {

    /**
     * The receiver is lazy, so register and unregister both act on the same instance.
     */
    private val networkReceiver by lazy {
        ConnectionMonitor(object : ConnectionMonitor.ConnectionListener {
            override fun onNetworkEvent(evt: ConnectionMonitor.ConnectionEvent) {
            }

            override fun onConnectivityChanged(hasNetwork: Boolean) {
                if (!hasNetwork) {
                    showNoConnection()
                }
            }
        })
    }

    override fun registerCallback() {
        context.registerReceiver(networkReceiver, IntentFilter(CONNECTIVITY_ACTION))
    }

    /**
     * This must follow registerCallback, because unregistering a receiver that is not registered
     * throws.
     */
    override fun unregisterCallback() {
        context.unregisterReceiver(networkReceiver)
    }
}
