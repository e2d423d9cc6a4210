package com.zalvotor.tv

import android.app.Activity
import android.media.ToneGenerator
import android.view.KeyEvent
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.multiview.MultiviewActivity
import com.zalvotor.tv.ui.player.PlayerActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class MultiviewTest : AppTest() {

    // Read once, before a screen runs: a DataStore edit of the app waits for the main thread, which runBlocking holds.
    private val token by lazy { runBlocking { prefs.accessToken.first()!! } }

    /** Opens the wall through MultiviewActivity.start, as the grid does; the controller lets a test destroy it. */
    private fun openWall(selectedIds: List<Int>? = null, layouts: List<String> = listOf("1x2", "2x2")): ActivityController<MultiviewActivity> {
        val all = runBlocking { ApiClient.getApi(server.baseUrl).getCameras(token) }
        val grid = track(Robolectric.buildActivity(Activity::class.java)).setup().get()   // the grid's place
        MultiviewActivity.start(grid, all, selectedIds?.let { ids -> all.filter { it.id in ids } } ?: all, layouts)
        val controller = track(Robolectric.buildActivity(MultiviewActivity::class.java, nextStartedActivity())).setup()
        idle()
        return controller
    }

    /** Waits for the wall to hold a player for each of these cameras (created 60 ms apart). */
    private fun playing(wall: MultiviewActivity, vararg ids: Int) =
        waitUntil(what = "players for ${ids.toList()}") { idle(100); wall.players.keys.toSet() == ids.toSet() }

    /** A D-pad press, then a few frames' time so the screen recomposes before the next one. */
    private fun key(wall: MultiviewActivity, keyCode: Int, times: Int = 1) = repeat(times) { press(wall, keyCode); idle(50) }

    private fun hlsRequested(id: Int) = server.requests.any { it.startsWith("GET /stub/hls/$id/live.m3u8|Bearer ") }

    @Test
    fun wallStartsTheSelectedCamerasAndPlaysEachOnlineCell() {
        signIn()
        val wall = openWall().get()
        // Grid hands over all five cameras; the 2x2 plan keeps four, and Depósito is offline.
        playing(wall, 1, 2, 4)
        assertEquals(1, server.requests.count { it.startsWith("POST /api/multiview/start|Bearer ") })
        assertEquals(setOf(1, 2, 4), server.activeStreams())
        waitUntil(what = "each cell's stream requested with the token") { listOf(1, 2, 4).all { hlsRequested(it) } }
        waitForText(wall, "SIN SEÑAL")
        assertTrue(texts(wall).contains("Depósito"))
    }

    @Test
    fun layoutAndCameraChoicesAreRequestedStoredAndRestoredAndLeavingStopsTheStreams() {
        signIn()
        var controller = openWall(listOf(1, 2))
        var wall = controller.get()
        playing(wall, 1, 2)
        assertEquals(setOf(1, 2), server.activeStreams())
        assertTrue(texts(wall).none { it == "Agregar cámara" })
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)          // menu of Entrada
        key(wall, KeyEvent.KEYCODE_DPAD_DOWN, 3)          // "Cambiar formato de grilla"
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForText(wall, "Necesitás hasta 9 cámaras en tu plan")
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)           // 1x1 is beyond the plan: nothing happens
        assertTrue(texts(wall).contains("Elegí un formato"))
        key(wall, KeyEvent.KEYCODE_DPAD_DOWN)
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)           // 2x2
        waitForText(wall, "Agregar cámara")
        key(wall, KeyEvent.KEYCODE_DPAD_DOWN)             // the "add" tile
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        waitForText(wall, "Elegí una cámara")
        key(wall, KeyEvent.KEYCODE_DPAD_DOWN)             // Cochera, Oficina, Depósito: Oficina
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        waitUntil(what = "Oficina started") { server.activeStreams() == setOf(1, 2, 4) }
        assertEquals(3, server.requests.count { it.startsWith("POST /api/multiview/start") })

        key(wall, KeyEvent.KEYCODE_BACK)
        assertTrue(wall.isFinishing)
        controller.pause().stop().destroy()
        waitUntil(what = "streams stopped on leaving") { server.activeStreams().isEmpty() }

        controller = openWall(listOf(1, 2))
        wall = controller.get()
        waitUntil(what = "restored cameras started") { server.activeStreams() == setOf(1, 2, 4) }
        waitForText(wall, "Agregar cámara")                 // still 2x2
    }

    @Test
    fun removingACameraStopsItsStream() {
        signIn()
        val wall = openWall().get()
        playing(wall, 1, 2, 4)
        key(wall, KeyEvent.KEYCODE_DPAD_RIGHT)            // Patio
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        key(wall, KeyEvent.KEYCODE_DPAD_DOWN, 3)          // "Quitar cámara"
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        waitUntil(what = "Patio stopped") { server.activeStreams() == setOf(1, 4) }
        assertTrue(server.requests.any { it.startsWith("POST /api/stream/2/stop") })
    }

    @Test
    fun fullScreenOpensThePlayerForThatCell() {
        signIn()
        val wall = openWall().get()
        playing(wall, 1, 2, 4)
        key(wall, KeyEvent.KEYCODE_DPAD_RIGHT)
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        key(wall, KeyEvent.KEYCODE_DPAD_CENTER)           // "Pantalla completa"
        val intent = nextStartedActivity()!!
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("camera_id", 0))
        assertEquals("Patio", intent.getStringExtra("camera_name"))
        assertArrayEquals(intArrayOf(1, 2, 3, 4), intent.getIntArrayExtra("camera_ids"))
        assertArrayEquals(arrayOf("Entrada", "Patio", "Depósito", "Oficina"), intent.getStringArrayExtra("camera_names"))
        assertEquals("/api/cameras/2/snapshot", intent.getStringArrayExtra("camera_snapshot_urls")!![1])
        assertTrue(wall.players.isEmpty())
    }

    @Test
    fun aPlanTheServerRefusesShowsWhy() {
        signIn("beto@zalvotor.test")
        waitForText(openWall(layouts = listOf("1x2")).get(), "Tu plan está vencido. Contactá a soporte.")
        signIn()
        // Layouts beyond max_cameras: the five cameras go to the server, which refuses them.
        waitForText(openWall(layouts = listOf("2x2", "3x3")).get(), "Tu plan no permite esta cantidad de cámaras")
        assertTrue(server.activeStreams().isEmpty())
    }

    @Test
    fun aDroppedCellReconnectsAndSoundsTheAlert() {
        signIn()
        val controller = openWall(listOf(1, 2))
        val wall = controller.get()
        playing(wall, 1, 2)
        // While the wall is away, the server loses Patio: its stream ends and the camera goes offline.
        controller.pause().stop()
        server.setCameraOnline(2, false)
        val stop = Request.Builder().url("${server.baseUrl}/api/stream/2/stop").header("Authorization", token)
            .post(ByteArray(0).toRequestBody()).build()
        OkHttpClient().newCall(stop).execute().close()
        ShadowToneGenerator.reset()
        controller.start().resume()
        waitUntil(20_000, "Patio's player error") { idle(100); wall.retryingIds.contains(2) }
        assertTrue(ShadowToneGenerator.getPlayedTones().any { it.type() == ToneGenerator.TONE_PROP_NACK })
        assertEquals("Cámara no encontrada en el servidor", wall.cellErrorReasons[2])
        waitForText(wall, "RECONECTANDO…")
    }
}
