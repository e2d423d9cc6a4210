package com.zalvotor.tv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.zalvotor.stub.CameraServer
import com.zalvotor.tv.ui.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start command's host part, not a test (its name is outside surefire's default includes; stubs/run-app.sh runs it).
 * Robolectric stands for the TV: this starts the camera server's stand-in on 127.0.0.1:<server.port>, launches the
 * app's launcher activity from its manifest as a TV does, runs it until it settles on the screen it routes to, saves a
 * screenshot of that screen and prints where it is. It seeds nothing into the app's storage.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        // Frames come with the clock (one per frame interval), not at once: the splash's endless animation would keep
        // every looper idle() from returning.
        ShadowChoreographer.setPaused(true)
        val server = CameraServer(port = System.getProperty("server.port")?.toIntOrNull() ?: 8080).start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: Intent(app, SplashActivity::class.java)
            var controller = start(launch)
            // Follow the screens the app opens by itself (Splash routes to the next one) until it settles.
            for (hop in 1..10) {
                val next = runUntilNextActivity(app) ?: break
                val previous = controller
                previous.pause()
                controller = start(next)
                if (previous.get().isFinishing) previous.stop().destroy() else previous.stop()
            }
            val activity = controller.get()
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/app-start/screen.png").absoluteFile
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val where = "Screen: ${activity.javaClass.name}\nScreenshot: $out\nServer: ${server.baseUrl}\n"
            File(out.parentFile, "where.txt").writeText(where)
            print(where)
        } finally {
            server.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** Runs the main looper (and lets background work run) until the app starts an activity, or null once it is quiet. */
    private fun runUntilNextActivity(app: android.app.Application): Intent? {
        val since = System.currentTimeMillis()
        while (System.currentTimeMillis() - since < SETTLE_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let { return it }
        }
        return null
    }

    private companion object {
        /** The app has settled when it starts no other screen for this long. */
        const val SETTLE_MS = 4_000L
    }
}
