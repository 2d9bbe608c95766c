/*
 * Tracks whether the device is online and publishes it as LiveData. Callers can poll with
 * isConnected or the per-type checks, or push a fresh reading with updateState. On API 24 and
 * above, they can also register the default-network callback, which posts CONNECTED or
 * DISCONNECTED from the system's callback thread. Both paths write the one shared connectionState,
 * so the last writer wins.
 */
package vn.dravatra.background.removebg.receiver

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

object NetworkMonitor {
    /**
     * Holds no value until updateState runs or the callback fires, so observers see nothing before
     * then.
     */
    private val connectionState = MutableLiveData<ConnectionState>()

    fun getConnectionState(): LiveData<ConnectionState> {
        return connectionState
    }

    private fun getCurrentState(context: Context): ConnectionState {
        return if (isConnected(context)) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    }

    fun isConnected(context: Context): Boolean {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // A null network info, meaning no active network, is read as offline.
        return networkInfo?.isConnected ?: false
    }

    private fun hasNetworkType(context: Context, type: Int): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return hasConnectedNetworkOfType(cm, type)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hasConnectedNetworkOfType(manager: ConnectivityManager, type: Int): Boolean {
        val networks = manager.allNetworks
        for (nw in networks) {
            val info = manager.getNetworkInfo(nw)
            // Checks every network, not just the default, so true means some connected network of
            // that type exists.
            if (info?.type == type && info.isConnected) return true
        }
        return false
    }

    fun isMobileConnected(context: Context): Boolean {
        return hasNetworkType(context, ConnectivityManager.TYPE_MOBILE)
    }

    fun isWifiConnected(context: Context): Boolean {
        return hasNetworkType(context, ConnectivityManager.TYPE_WIFI)
    }

    // Update the connection state
    fun updateState(ctx: Context) {
        // setValue must run on the main thread, unlike the callback's postValue.
        connectionState.setValue(getCurrentState(ctx))
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun registerDefaultCallback(context: Context) {
        val connectivityManager =
            context.getSystemService(ConnectivityManager::class.java)
        // If the service lookup returns null, no callback is registered and the LiveData changes
        // only through updateState.
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
    }

    private val networkCallback: ConnectivityManager.NetworkCallback =
        object : ConnectivityManager.NetworkCallback() {
            // Network is available for use
            override fun onAvailable(network: Network) {
                connectionState.postValue(ConnectionState.CONNECTED)
            }

            // Lost network connection
            override fun onLost(network: Network) {
                connectionState.postValue(ConnectionState.DISCONNECTED)
            }
        }
}
