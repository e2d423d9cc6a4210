package com.zalvotor.tv

import android.app.Application
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.api.AuthenticatedImageLoader
import com.zalvotor.tv.receivers.ConnectivityMonitor
import com.zalvotor.tv.util.AnrWatchdog
import com.zalvotor.tv.util.CrashReporter

class ZalvotorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Install the crash reporter first so it can capture anything that
        // fails during the rest of startup.
        CrashReporter.install(this)
        // ANR watchdog catches "freeze" hangs that an exception handler can
        // never see (nothing throws; the UI just stops responding).
        AnrWatchdog.install(this)
        ApiClient.init(this)
        ConnectivityMonitor.init(this)
        // Resend any stack traces from a previous crash.
        CrashReporter.uploadPending(this)
    }

    // Running low on memory: drop the bitmap caches.
    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            AuthenticatedImageLoader.trim()
        }
    }
}
