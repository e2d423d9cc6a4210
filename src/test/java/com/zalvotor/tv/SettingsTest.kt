package com.zalvotor.tv

import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_UP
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

    /** A TV is not in touch mode: the window's first layout gives the screen the focus. */
    @Before
    fun leaveTouchMode() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    // Rows: Servidor, Inicio automático, Aviso sonoro, Sonido, Actualización, [acción], Verificar conexión, Cerrar sesión.
    private fun open(): SettingsActivity = launch(SettingsActivity::class.java).also {
        idle(600)
        waitForText(it, "Ajustes")
    }

    @Test
    fun togglesAreStoredAndAppliedAndBackLeaves() {
        signIn()
        val activity = open()
        repeat(3) {
            press(activity, KEYCODE_DPAD_DOWN)
            press(activity, KEYCODE_DPAD_CENTER)
        }
        waitUntil(what = "the three toggles stored off") {
            runBlocking {
                prefs.autoStartEnabled.first() == false && prefs.soundAlertsEnabled.first() == false &&
                    prefs.uiSoundEnabled.first() == false
            }
        }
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
        waitForText(activity, server.baseUrl)
        press(activity, KEYCODE_DPAD_CENTER)
        assertEquals(SetupActivity::class.java.name, nextStartedActivity()?.component?.className)

        press(activity, KEYCODE_DPAD_UP) // wraps to "Cerrar sesión"
        press(activity, KEYCODE_DPAD_CENTER)
        waitUntil(what = "session cleared") { runBlocking { prefs.accessToken.first() == null } }
        assertNull(runBlocking { prefs.refreshToken.first() })
        assertEquals(QrLoginActivity::class.java.name, nextStartedActivity()?.component?.className)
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
        val port = server.port
        server.stop()
        press(activity, KEYCODE_DPAD_DOWN)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "No se pudo descargar", 10_000)

        server = CameraServer(port).start()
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
        assertTrue(server.requests.any { it.startsWith("GET /api/app/tv-version") })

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
        assertTrue(server.requests.any { it.startsWith("GET /api/app/speedtest?size_kb=256|Bearer ") })
    }

    @Test
    fun connectionCheckReportsLocalNetworkDown() {
        signIn()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open()
        press(activity, KEYCODE_DPAD_DOWN, 5)
        press(activity, KEYCODE_DPAD_CENTER)
        waitForText(activity, "Sin conexión a internet — revisá el WiFi")
        assertFalse(server.requests.any { it.contains("/api/app/speedtest") })
    }
}
