/*
 * Covers the paths that run at app start or in the background: where the splash screen sends the
 * user, the uncaught-exception handler and crash screen, the report of a stalled main looper, the
 * boot receiver and the ConnectivityMonitor's network callbacks. Outcomes are read through
 * Robolectric shadows (the next started activity, scheduled alarms, registered network callbacks),
 * the app's files and the crash reports that CameraServer records. The crash helper joins these
 * paths: it lets a real uncaught exception reach the app's handler while blocking the process
 * exit, then fires the alarm the handler scheduled and returns the intent that alarm started.
 */
package com.zalvotor.tv

import android.app.AlarmManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import androidx.test.platform.app.InstrumentationRegistry
import com.zalvotor.tv.receivers.ConnectivityMonitor
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.CrashActivity
import com.zalvotor.tv.ui.SplashActivity
import com.zalvotor.tv.ui.grid.GridActivity
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.setup.SetupActivity
import java.io.File
import java.security.Permission
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** Jobs 1, 19, 20, 21 and 22: start and routing, auto-start, crash screen, ANR watchdog, network monitor. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    // A TV is not in touch mode (focus follows the D-pad). The brand loader spins forever: with
    // animations off the paused main looper can go idle.
    @Before
    fun tvWindow() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    private fun splashTarget(): String? {
        // Each call builds a new splash instance; the earlier instances stay tracked and are
        // closed after the test.
        launch(SplashActivity::class.java)
        var next: Intent? = null
        // idle(100) moves the clock on, so a delayed routing step falls due on a later pass of the
        // loop.
        waitUntil(what = "the splash to route") { idle(100); next = nextStartedActivity(); next != null }
        return next?.component?.className
    }

    @Test
    fun splashRoutesBySavedServerAndSession() {
        // Empty storage routes to setup, a saved server alone routes to login, and a server plus a
        // session routes to the grid.
        assertEquals(SetupActivity::class.java.name, splashTarget())
        storeServer()
        assertEquals(QrLoginActivity::class.java.name, splashTarget())
        signIn()
        assertEquals(GridActivity::class.java.name, splashTarget())
    }

    /**
     * Throws [e] uncaught on a thread: the app's handler saves it and schedules the crash screen.
     * Its final System.exit is refused here, so the test JVM lives on; the alarm is then fired.
     */
    @Suppress("DEPRECATION", "removal")
    private fun crash(e: Throwable): Intent {
        // The empty permission check lets everything else through, including setting the manager
        // back to null; only exit is refused, as a SecurityException on the crashing thread.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // join waits until the handler has finished, so its alarm is already scheduled when it
            // is read below.
            Thread { throw e }.apply { start(); join() }
        } finally {
            System.setSecurityManager(null)
        }
        // Fails with a NullPointerException if the handler scheduled no alarm.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // Sending the alarm's PendingIntent starts the crash screen, and idle lets that start be
        // recorded.
        alarm.operation!!.send()
        idle()
        return nextStartedActivity()!!
    }

    @Test
    fun crashIsSavedAndUploadedAtNextStart() {
        signIn()
        crash(IllegalStateException("fallo de prueba"))
        val dir = File(app.filesDir, "crash_reports")
        assertEquals(1, dir.listFiles()!!.size)

        // Calling onCreate again stands for the next start in the same process, which uploads the
        // saved report.
        app.onCreate() // the next start
        // The upload is accepted only with the signed-in bearer token, since the crash endpoint
        // checks the user first.
        waitUntil(what = "the crash upload") { server.crashReports.isNotEmpty() }
        val report = server.crashReports.single()
        assertEquals("java.lang.IllegalStateException", report["exception_class"])
        assertEquals("fallo de prueba", report["message"])
        assertTrue(report["stack_trace"].toString().contains("fallo de prueba"))
        // The report file is deleted only after the upload, so the folder empties later than the
        // server receives it.
        waitUntil(what = "the uploaded file to go") { dir.listFiles()!!.isEmpty() }
    }

    @Test
    fun crashScreenGoesOnUnlessCrashesLoop() {
        val first = crash(RuntimeException("uno"))
        assertEquals(CrashActivity::class.java.name, first.component?.className)
        // The default of true makes the assertion fail when the extra is missing.
        assertFalse(first.getBooleanExtra(CrashActivity.EXTRA_LOOP_DETECTED, true))
        val screen = launch(CrashActivity::class.java, first)
        waitForText(screen, "Algo salió mal")
        // After 1.8 s on the crash screen, the app moves on to the splash screen by itself.
        idle(1800)
        assertEquals(SplashActivity::class.java.name, nextStartedActivity()?.component?.className)

        // Going on reset the streak: three more crashes in a row are a loop.
        assertFalse(crash(RuntimeException("dos")).getBooleanExtra(CrashActivity.EXTRA_LOOP_DETECTED, true))
        crash(RuntimeException("tres"))
        val looped = crash(RuntimeException("cuatro"))
        // The default of false makes the assertion fail when the extra is missing.
        assertTrue(looped.getBooleanExtra(CrashActivity.EXTRA_LOOP_DETECTED, false))
        val stopped = launch(CrashActivity::class.java, looped)
        waitForText(stopped, "La app se cerró sola varias veces seguidas")
        // On a detected loop, 5 s pass without any screen being started: the app waits for the
        // user.
        idle(5000)
        assertNull(nextStartedActivity())
        waitForText(stopped, "Reintentar")
        press(stopped, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(SplashActivity::class.java.name, nextStartedActivity()?.component?.className)
    }

    @Test
    fun stalledMainLooperIsReportedAsAnr() {
        signIn()
        // The task sleeps 7 s on the main thread while idle runs it, which is the stall the
        // watchdog must notice from another thread.
        Handler(Looper.getMainLooper()).post { Thread.sleep(7000) }
        idle() // the main thread is stuck in the task for 7 s
        // A signed-in session is needed because the server refuses crash reports without a valid
        // bearer token.
        waitUntil(10_000, "the ANR report") { server.crashReports.isNotEmpty() }
        val report = server.crashReports.single()
        assertEquals("ANR_SUSPECTED", report["exception_class"])
        // The main thread's stack, taken during the stall, contains this test method's frames.
        assertTrue(report["stack_trace"].toString().contains("StartTest"))
    }

    @Test
    fun bootStartsTheAppOnlyWithAutoStartOn() {
        // Storage starts empty, so auto-start is on by default and the boot broadcast opens the
        // splash screen.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(SplashActivity::class.java.name, nextStartedActivity()?.component?.className)

        runBlocking { prefs.setAutoStartEnabled(false) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNull(nextStartedActivity())
    }

    @Test
    fun losingTheLastNetworkReachesTheListener() {
        val events = mutableListOf<String>()
        val listener = object : ConnectivityMonitor.Listener {
            override fun onNetworkAvailable() { events += "available" }
            override fun onNetworkLost() { events += "lost" }
        }
        ConnectivityMonitor.register(listener)
        try {
            // Registering the listener installs exactly one callback on the connectivity manager.
            val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
            val wifi = ShadowNetwork.newInstance(1)
            val cable = ShadowNetwork.newInstance(2)
            callback.onAvailable(wifi)
            callback.onAvailable(cable)
            callback.onLost(wifi) // the cable still connects the TV
            idle()
            // Two networks came up and one went away, yet the listener saw one event: it is told
            // only when the first network appears and when the last one goes.
            assertEquals(listOf("available"), events)
            callback.onLost(cable)
            callback.onAvailable(wifi)
            idle()
            // Events reach the listener only after idle, so they are posted to the main looper.
            assertEquals(listOf("available", "lost", "available"), events)
        } finally {
            // Unregistered in finally so the callback does not outlive a failing test.
            ConnectivityMonitor.unregister(listener)
        }
    }
}
