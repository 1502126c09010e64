/*
 * Reports lost connectivity on API 24 and later through a default-network callback, and shows the
 * no-connection screen when the default network is lost.
 */
package app.norvator.tv.norvator.stats.errors

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import app.norvator.tv.norvator.ExApplication

@RequiresApi(Build.VERSION_CODES.N)
class NetworkErrorHandlerImpApi24 internal constructor(
    application: ExApplication,
    private val connectivityManager: ConnectivityManager,
) :
    NetworkErrorHandler(application) {

    private val networkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                showNoConnection()
            }
        }
    }

    override fun registerCallback() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // The callback only reacts to losses, so without this check an app that starts offline
        // would show nothing until a network appears and then drops.
        if (connectivityManager.activeNetwork == null) {
            showNoConnection()
        }
    }

    override fun unregisterCallback() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
