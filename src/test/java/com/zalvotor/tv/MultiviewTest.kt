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

    private val token get() = runBlocking { prefs.accessToken.first()!! }

    /** Opens the wall through MultiviewActivity.start, as the grid does; the controller lets a test destroy it. */
    private fun openWall(selectedIds: List<Int>? = null, layouts: List<String> = listOf("1x2", "2x2")): ActivityController<MultiviewActivity> {
        val all = runBlocking { ApiClient.getApi(server.baseUrl).getCameras(token) }
        val grid = Robolectric.buildActivity(Activity::class.java).setup().get()   // the grid's place
        MultiviewActivity.start(grid, all, selectedIds?.let { ids -> all.filter { it.id in ids } } ?: all, layouts)
        val controller = Robolectric.buildActivity(MultiviewActivity::class.java, nextStartedActivity()).setup()
        idle()
        return controller
    }

    private fun hlsRequested(id: Int) = server.requests.any { it.startsWith("GET /stub/hls/$id/live.m3u8|Bearer ") }

    @Test
    fun fullScreenOpensThePlayerForThatCell() {
        signIn()
        val wall = openWall().get()
        waitUntil(what = "players created") { wall.players.isNotEmpty() }
        press(wall, KeyEvent.KEYCODE_DPAD_RIGHT)
        press(wall, KeyEvent.KEYCODE_DPAD_CENTER)
        press(wall, KeyEvent.KEYCODE_DPAD_CENTER)           // "Pantalla completa"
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

}
