package com.zalvotor.tv.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

/**
 * Detects freezes of the main thread: a background thread posts ticks to the main looper and,
 * when none is handled within [TIMEOUT_MS], hands the main thread's stack to
 * [CrashReporter.reportAnr]. The process is left alive.
 */
object AnrWatchdog {

    private const val TIMEOUT_MS = 5_000L
    private const val CHECK_MS = 500L

    @Volatile
    private var app: Application? = null
    private var thread: Thread? = null

    /** Starts the watchdog thread once; installing again only points it at the new application. */
    @Synchronized
    fun install(app: Application) {
        this.app = app
        if (thread != null) return
        thread = Thread({ watch() }, "anr-watchdog").apply {
            isDaemon = true
            start()
        }
    }

    private fun watch() {
        val handled = AtomicInteger()
        var seen = 0
        var stalledMs = 0L
        var reported = false
        while (true) {
            try {
                // A fresh tick every round: any tick the main looper runs proves it is alive.
                Handler(Looper.getMainLooper()).post { handled.incrementAndGet() }
                Thread.sleep(CHECK_MS)
            } catch (_: InterruptedException) {
                return
            }
            val now = handled.get()
            if (now != seen) {
                seen = now
                stalledMs = 0L
                reported = false
            } else {
                stalledMs += CHECK_MS
                // One report per freeze.
                if (stalledMs >= TIMEOUT_MS && !reported) {
                    reported = true
                    val main = Looper.getMainLooper().thread
                    val stack = main.stackTrace.joinToString("\n") { "\tat $it" }
                    app?.let { CrashReporter.reportAnr(it, "\"${main.name}\" (ANR)\n$stack") }
                }
            }
        }
    }
}
