package com.zalvotor.tv.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvotor.stub.CameraServer
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.data.prefs.dataStore
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/**
 * Shared support for the jobs' tests: a fresh camera-server replacement on a free loopback port,
 * cleared app storage, and the ways a TV user drives the app (D-pad keys, what the screen shows).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
abstract class AppTest {
    lateinit var server: CameraServer
    val app: Application get() = RuntimeEnvironment.getApplication()
    val prefs: UserPreferences by lazy { UserPreferences(app) }

    @Before
    fun startServer() {
        server = CameraServer(0, dataFile = File("stubs/server/data.json")).start()
        // A TV has no touch screen: out of touch mode, Compose focus follows the D-pad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        clearStorage()
    }

    /** The activities a test started, closed after it. */
    private val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> track(controller: ActivityController<T>) = controller.also { controllers += it }

    @After
    fun stopServer() {
        // Close the screens so that no animation asks for another frame: a frame callback still pending when the
        // sandbox is reset is never run, and Compose then waits for it in every later test of this process.
        controllers.forEach { c -> runCatching { c.pause() }; runCatching { c.stop() }; runCatching { c.destroy() } }
        // Let the work the screens left on the main looper run: a DataStore edit whose transform waits for the main
        // thread would otherwise block the store for the next test (the store outlives one test in the sandbox).
        repeat(10) { idle(); Thread.sleep(20) }
        clearStorage()
        server.stop()
    }

    /** Every test starts with empty storage. The edit runs off the main thread while the main looper is idled. */
    private fun clearStorage() {
        val done = AtomicBoolean(false)
        Thread { runBlocking { app.dataStore.edit { it.clear() } }; done.set(true) }.start()
        waitUntil(10_000, "app storage cleared") { done.get() }
    }

    fun storeServer() = runBlocking { prefs.saveServer(server.baseUrl) }

    /** Stores the server and a session obtained by a real login on the server replacement. */
    fun signIn(email: String = "ana@zalvotor.test", password: String = "clave123") {
        storeServer()
        val body = JsonObject().apply {
            addProperty("email", email)
            addProperty("password", password)
        }.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url("${server.baseUrl}/api/auth/login").post(body).build()
        val json = OkHttpClient().newCall(request).execute().use {
            Gson().fromJson(it.body!!.string(), JsonObject::class.java)
        }
        val user = json.getAsJsonObject("user")
        runBlocking {
            prefs.saveSession(
                "Bearer " + json.get("access_token").asString,
                json.get("refresh_token").asString,
                user.get("name").asString,
                user.get("role").asString,
            )
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = track(if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent))
        val activity = controller.setup().get()
        idle()
        return activity
    }

    fun press(activity: Activity, keyCode: Int, times: Int = 1) {
        repeat(times) {
            val now = SystemClock.uptimeMillis()
            activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
            idle()
            activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0))
            idle()
        }
    }

    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(ms))
        // Runs what is due, bounded: an endless animation schedules frame after frame, each moving the clock on
        // (looper.idle() and idleFor() never end then).
        var tasks = 0
        while (!looper.isIdle && tasks++ < 2000) looper.runOneTask()
    }

    fun waitUntil(timeoutMs: Long = 5000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun texts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        composeRoots(activity.window.decorView).forEach { collectTexts(it.semanticsOwner.unmergedRootSemanticsNode, out) }
        return out
    }

    fun waitForText(activity: Activity, text: String, timeoutMs: Long = 5000) {
        val end = System.currentTimeMillis() + timeoutMs
        while (texts(activity).none { it.contains(text) }) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for text \"$text\"; shown: ${texts(activity)}")
            Thread.sleep(20)
            idle()
        }
    }

    fun nextStartedActivity(): Intent? = shadowOf(app).nextStartedActivity

    /** Lays the screen out: Robolectric draws no frames, so Compose places newly shown content (a lazy row's items) only when asked. */
    fun layOut(activity: Activity) = composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }

    fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collectTexts(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
        node.children.forEach { collectTexts(it, out) }
    }
}
