package com.zalvotor.tv.receivers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Watches the device's network through a [ConnectivityManager.NetworkCallback] and tells the
 * registered screens, on the main thread, when the last network is lost and when one is back.
 */
object ConnectivityMonitor {

    interface Listener {
        fun onNetworkAvailable()
        fun onNetworkLost()
    }

    private val listeners = CopyOnWriteArraySet<Listener>()
    private val networks = mutableSetOf<Network>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val first = synchronized(networks) { networks.add(network) && networks.size == 1 }
            if (first) dispatch { it.onNetworkAvailable() }
        }

        override fun onLost(network: Network) {
            val none = synchronized(networks) {
                networks.remove(network)
                networks.isEmpty()
            }
            if (none) dispatch { it.onNetworkLost() }
        }
    }

    /** Registers the network callback; called once from the application's onCreate. */
    fun init(context: Context) {
        val cm = context.applicationContext.getSystemService(ConnectivityManager::class.java) ?: return
        synchronized(networks) { networks.clear() }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, callback)
    }

    /** True when the device has a connected network (Wi-Fi or cable). */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun register(listener: Listener) {
        listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    private fun dispatch(event: (Listener) -> Unit) {
        Handler(Looper.getMainLooper()).post { listeners.forEach(event) }
    }
}
