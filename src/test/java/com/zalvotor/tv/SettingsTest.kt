/*
 * Drives the settings screen with D-pad key events in a TV-sized Robolectric window, then checks
 * what each row did through the stored preferences, the intents the screen started, the in-process
 * CameraServer's request log and the text on screen. Each test signs in against the server, opens
 * the screen and counts down from the first row, so adding or reordering rows moves every count
 * below. The update tests set the offered version on the server before the screen asks for it, and
 * stop or restart the server to reach the failure texts.
 */
package com.zalvotor.tv

import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.core.content.FileProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.zalvotor.stub.CameraServer
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.settings.SettingsActivity
import com.zalvotor.tv.ui.setup.SetupActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /**
     * A TV is not in touch mode: the window's first layout gives the screen the focus. FileProvider keeps the
     * roots it parsed in a static cache, which outlives one test's app folders inside the sandbox.
     */
    @Before
    fun tvDevice() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>)
            .clear()
    }

    // Rows: Servidor, Inicio automático, Aviso sonoro, Sonido, Actualización, [acción], Verificar conexión, Cerrar sesión.
    private fun open(): SettingsActivity = launch(SettingsActivity::class.java).also {
        // Moves the paused clock on 600 ms and runs what fell due, so the screen's delayed first
        // work has run before the title is looked for.
        idle(600)
        waitForText(it, "Ajustes")
    }

    @Test
    fun togglesAreStoredAndAppliedAndBackLeaves() {
        signIn()
        val activity = open()
        // Starting on the server row, each round moves to the next toggle and flips it, so after
        // three rounds focus rests on the UI sound row; the lone center press further down relies
        // on that.
        repeat(3) {
            press(activity, KEYCODE_DPAD_DOWN)
            press(activity, KEYCODE_DPAD_CENTER)
        }
        // The toggles are written asynchronously, so the stored values are polled rather than read
        // once.
        waitUntil(what = "the three toggles stored off") {
            runBlocking {
                prefs.autoStartEnabled.first() == false && prefs.soundAlertsEnabled.first() == false &&
                    prefs.uiSoundEnabled.first() == false
            }
        }
        // The screen's feedback flag follows the stored UI sound setting, off here and on again
        // after the next press.
        assertFalse(activity.uiSound.feedbackEnabled)
        press(activity, KEYCODE_DPAD_CENTER)
        waitUntil(what = "UI sound stored on") { runBlocking { prefs.uiSoundEnabled.first() == true } }
        assertTrue(activity.uiSound.feedbackEnabled)

        press(activity, KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun serverRowOpensSetupAndLogoutClearsSession() {
        signIn()
        val activity = open()
        // Focus starts on the server row, which shows the saved base URL, so the first center
        // press opens setup.
        waitForText(activity, server.baseUrl)
        press(activity, KEYCODE_DPAD_CENTER)
        assertEquals(SetupActivity::class.java.name, nextStartedActivity()?.component?.className)

        press(activity, KEYCODE_DPAD_UP) // wraps to "Cerrar sesión"
        press(activity, KEYCODE_DPAD_CENTER)
        var login: Intent? = null
        // Logging out is asynchronous, so the login intent is polled; the stored tokens are
        // checked only once it has appeared.
        waitUntil(what = "login opened") { login = nextStartedActivity(); login != null }
        assertEquals(QrLoginActivity::class.java.name, login!!.component?.className)
        assertNull(runBlocking { prefs.accessToken.first() })
        assertNull(runBlocking { prefs.refreshToken.first() })
    }

    @Test
    fun updateAsksInstallPermissionFirstThenDownloadsAndStartsInstaller() {
        // These values reach the screen through the server's version answer: code 78 makes an
        // update be offered, and the mandatory flag picks the heading checked below.
        server.latestVersionCode = 78
        server.latestVersionName = "3.17.0"
        server.versionNotes = "Mejoras de video"
        server.versionMandatory = true
        signIn()
        val pm = shadowOf(app.packageManager)
        // Without the install permission, the first press on the action row asks for it instead of
        // downloading.
        pm.setCanRequestPackageInstalls(false)
        // Built here rather than through launch so that the controller can be paused and resumed
        // later; track still closes it after the test.
        val controller = track(Robolectric.buildActivity(SettingsActivity::class.java)).setup()
        val activity = controller.get()
        idle(600)

        press(activity, KEYCODE_DPAD_DOWN, 4)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "ACTUALIZACIÓN OBLIGATORIA — v3.17.0")
        waitForText(activity, "Mejoras de video")
        // The action button appears one row below the update row only after the check has
        // answered.
        press(activity, KEYCODE_DPAD_DOWN)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Habilitar instalación")
        press(activity, KEYCODE_DPAD_CENTER)
        // The permission request is the system screen for unknown sources, aimed at this package
        // through a package: URI.
        val settings = nextStartedActivity()!!
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.zalvotor.tv", settings.dataString)

        // Back from the system setting with the permission granted.
        pm.setCanRequestPackageInstalls(true)
        // Pausing and resuming makes the screen look at the permission again; only then does the
        // action read "Actualizar ahora".
        controller.pause().resume()
        waitForText(activity, "Actualizar ahora")
        press(activity, KEYCODE_DPAD_CENTER)
        var installer: Intent? = null
        // The download runs off the main thread against the server, so the installer intent is
        // polled for up to 10 s.
        waitUntil(10_000, "installer intent") { installer = nextStartedActivity(); installer != null }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("content", installer!!.data!!.scheme)
        assertEquals("com.zalvotor.tv.fileprovider", installer!!.data!!.authority)
        // The installer gets read access to the content URI only through this flag.
        assertNotEquals(0, installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The APK endpoint builds its zip with entry times fixed at zero, so a second request
        // returns the same bytes as the download the app cached.
        val served = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "/stub/app.apk").build())
            .execute().use { it.body!!.bytes() }
        assertArrayEquals(served, File(app.cacheDir, "updates/update.apk").readBytes())
    }

    @Test
    fun failedDownloadRetriesTheDownload() {
        server.latestVersionCode = 78
        signIn()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = open()
        press(activity, KEYCODE_DPAD_DOWN, 4)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Actualizar ahora")
        // The port is kept so that the restarted server answers at the base URL that signIn saved.
        val port = server.port
        // With the server down, the press on the action row fails the download.
        server.stop()
        press(activity, KEYCODE_DPAD_DOWN)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "No se pudo descargar", 10_000)

        // The new server replaces the field, so teardown stops this one and not the stopped one.
        server = CameraServer(port).start()
        // Focus has stayed on the action button, and pressing it again starts a second download.
        press(activity, KEYCODE_DPAD_CENTER)
        waitUntil(10_000, "installer intent") { nextStartedActivity()?.action == Intent.ACTION_VIEW }
    }

    @Test
    fun upToDateWhenNotNewerAndErrorWhenServerDown() {
        signIn()
        val activity = open()
        press(activity, KEYCODE_DPAD_DOWN, 4)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Estás en la última versión")
        // Each request log entry is "METHOD path?query|Authorization", so a prefix match checks
        // the method and the path.
        assertTrue(server.requests.any { it.startsWith("GET /api/app/tv-version") })

        // The second press on the update row checks again, and this time the connection is
        // refused.
        server.stop()
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "No se pudo verificar", 10_000)
    }

    @Test
    fun connectionCheckReachesGoodSpeed() {
        signIn()
        val activity = open()
        press(activity, KEYCODE_DPAD_DOWN, 5)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Todo OK", 20_000)
        assertTrue(texts(activity).any { it.endsWith("(buena)") })
        // The entry shows that the speed test asked the server for 256 KB and sent a bearer token.
        assertTrue(server.requests.any { it.startsWith("GET /api/app/speedtest?size_kb=256|Bearer ") })

        // The session ends after the server check: the speed test's refusal is a result, not a crash.
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "la prueba de velocidad no se pudo completar", 20_000)
    }

    @Test
    fun connectionCheckReportsLocalNetworkDown() {
        signIn()
        // With no active network info, the local check fails before anything is sent to the
        // server, as the last assertion confirms.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open()
        press(activity, KEYCODE_DPAD_DOWN, 5)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Sin conexión a internet — revisá el WiFi")
        assertFalse(server.requests.any { it.contains("/api/app/speedtest") })
    }
}
