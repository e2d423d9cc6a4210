/*
 * Robolectric tests for the single-camera player check its effects against the test server's
 * request log, its set of active streams and its recorded PTZ commands and tickets. Each test
 * signs in, opens the player on one camera with the extras the grid sends, and waits for exact log
 * entries that carry the current session token. advanceUntil runs the clock a second per check so
 * backoff and token timers fire, while plain waitUntil suits requests that follow directly from a
 * key press. menu relies on the order of the player's menu rows, opened with OK and stepped with
 * down.
 */
package com.zalvotor.tv

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.player.PlayerActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 9-12: watch one camera, switch, the menu (mute, PTZ, report, close), errors and retries. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppTest() {

    /**
     * The arrays run in parallel: names[i] belongs to ids[i], in the order the grid hands them
     * over.
     */
    private val ids = intArrayOf(1, 2, 3, 4, 5)
    private val names = arrayOf("Entrada", "Patio", "Depósito", "Oficina", "Cochera")

    /** Opens the player the way GridActivity.openPlayer does, with every camera of the list. */
    private fun openPlayer(cameraId: Int): PlayerActivity {
        // The name is found by the id's index, so cameraId must be one of ids; for any other id
        // indexOf gives -1 and the lookup throws. Snapshot URLs are left empty, one per camera, so
        // all the arrays have the same length.
        val intent = Intent(app, PlayerActivity::class.java)
            .putExtra("camera_id", cameraId)
            .putExtra("camera_name", names[ids.indexOf(cameraId)])
            .putExtra("camera_ids", ids)
            .putExtra("camera_names", names)
            .putExtra("camera_snapshot_urls", Array(ids.size) { "" })
        return launch(PlayerActivity::class.java, intent)
    }

    /**
     * Callers sign in first, so the token is not null; it changes after a refresh, so each call
     * reads it anew.
     */
    private fun token() = runBlocking { prefs.accessToken.first()!! }

    /**
     * The whole entry must match, token included, so a request sent with an old token does not
     * count for a new one.
     */
    private fun requested(line: String) = server.requests.any { it == line }

    /**
     * Counts start calls for one camera with any token, which shows both retries and restarts.
     */
    private fun starts(id: Int) = server.requests.count { it.startsWith("POST /api/stream/$id/start|") }

    /** Waits while the clock runs a second at a time, for the backoff and token timers. */
    private fun advanceUntil(what: String, cond: () -> Boolean) = waitUntil(20_000, what) { idle(1_000); cond() }

    /**
     * Searches the view tree depth first for the PlayerView, so a test can read the volume of its
     * player.
     */
    private fun playerView(view: View): PlayerView? = when (view) {
        is PlayerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { playerView(view.getChildAt(it)) }
        else -> null
    }

    /** Opens the menu with OK and runs the entry [index] rows down. */
    private fun menu(activity: PlayerActivity, index: Int) {
        // The first OK opens the menu and the last one runs the row reached.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, index)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
    }

    @Test
    fun startsTheStreamAndPlaysItsPlaylistWithTheSessionToken() {
        signIn()
        val player = openPlayer(1)
        val token = token()
        // The whole chain must appear with the session token: the start call, the playlist and at
        // least one segment.
        waitUntil(what = "stream start, playlist and segments") {
            requested("POST /api/stream/1/start|$token") && requested("GET /stub/hls/1/live.m3u8|$token") &&
                server.requests.any { it.startsWith("GET /stub/hls/1/seg") && it.endsWith("|$token") }
        }
        waitForText(player, "Entrada")
        assertTrue(texts(player).contains("[1/5]"))
        // Thirty seconds of clock lets the stream heartbeat timer fire.
        idle(30_000)
        waitUntil(what = "heartbeat") { requested("GET /api/stream/1/heartbeat|$token") }
        // The screen's 5 s timer runs on the real clock.
        waitUntil(8_000, "the OSD hidden") { "[1/5]" !in texts(player) }
    }

    @Test
    fun rightSwitchesToTheNextCamerasStream() {
        signIn()
        val player = openPlayer(1)
        // Exactly one start of camera 1 shows that the first stream is under way before the
        // switch.
        waitUntil(what = "first stream") { starts(1) == 1 }
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right moves from index 0 to index 1, which is camera 2, and the screen shows its place
        // as [2/5].
        waitUntil(what = "next camera's stream") { requested("GET /stub/hls/2/live.m3u8|${token()}") }
        waitForText(player, "Patio")
        assertTrue(texts(player).contains("[2/5]"))
    }

    @Test
    fun aStartAnsweredAfterSwitchingAwayDoesNotTakeOver() {
        signIn()
        val player = openPlayer(4)
        waitUntil(what = "Oficina's stream") { requested("GET /stub/hls/4/live.m3u8|${token()}") }
        // Camera 5's start answer is delayed by 3 s on the server, so the player can switch away
        // before it arrives.
        server.streamStartDelayMs[5] = 3_000
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT) // Cochera answers in 3 s
        waitUntil(what = "Cochera's start asked") { starts(5) == 1 }
        // Right from Cochera, the last camera, wraps around to Entrada, the first.
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitUntil(what = "Entrada's stream") { requested("GET /stub/hls/1/live.m3u8|${token()}") }
        // The late answer does start camera 5 on the server; the checks below show that the player
        // never fetches its playlist and stays on [1/5].
        waitUntil(what = "Cochera's late answer") { 5 in server.activeStreams() }
        repeat(3) { idle(1_000) }
        assertTrue(server.requests.none { it.startsWith("GET /stub/hls/5/") })
        assertTrue(texts(player).contains("[1/5]"))
    }

    @Test
    fun aRetryLeftForTheCameraSwitchedAwayFromDoesNotTakeOver() {
        signIn()
        val player = openPlayer(4)
        waitUntil(what = "first stream") { starts(4) == 1 }
        press(player, KeyEvent.KEYCODE_DPAD_LEFT) // Depósito: offline, its retry is due in 4-6 s
        waitForText(player, "La cámara no responde")
        press(player, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitUntil(what = "Oficina again") { starts(4) == 2 }
        // Fifteen seconds covers the 4-6 s retry window more than twice, so a retry left for
        // camera 3 would show as a second start.
        repeat(15) { idle(1_000) }
        waitForText(player, "[4/5]")
        assertEquals(1, starts(3))
        // An empty active set afterwards shows that only Oficina's stream was running.
        menu(player, 3) // "Cerrar cámara"
        waitUntil(what = "Oficina's stream stopped") { server.activeStreams().isEmpty() }
    }

    @Test
    fun menuMutesAndPtzKeysMoveAndStopTheCamera() {
        signIn()
        val player = openPlayer(2)
        waitUntil(what = "stream with PTZ") { requested("GET /stub/hls/2/live.m3u8|${token()}") }
        menu(player, 0) // "Silenciar audio"
        // Mute is read directly from the player's volume, which must be 0.
        assertEquals(0f, playerView(player.window.decorView)!!.player!!.volume)
        waitForText(player, "Silenciado")

        menu(player, 3) // "Control PTZ", after mute and next/previous camera
        waitForText(player, "Modo PTZ activo")
        // The key is held until the command reaches the server, as a user holds the arrow.
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        // Each recorded command holds the camera id, the action and a third value, here 4;
        // releasing the key must add a stop for the same camera.
        waitUntil(what = "PTZ up") { server.ptzCommands == listOf("2:up:4") }
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP))
        waitUntil(what = "PTZ stop") { server.ptzCommands == listOf("2:up:4", "2:stop:4") }
        // PTZ commands must not restart the stream, so camera 2 still has exactly one start.
        assertEquals(1, starts(2))
    }

    @Test
    fun failedStartsShowTheReasonRetryAndOfferAReport() {
        signIn()
        val player = openPlayer(3) // offline: the server answers 502
        waitForText(player, "La cámara no responde")
        // The clock runs a second per check so the backoff timers fire until five failed starts
        // are logged.
        advanceUntil("five failed starts") { starts(3) == 5 }
        waitForText(player, "La cámara no responde")
        menu(player, 3) // "Reportar problema", after mute and next/previous camera
        waitUntil(what = "ticket") { server.tickets.size == 1 }
        val ticket = server.tickets.single()
        // The title carries the camera's name, and the description carries its id after a hash
        // sign.
        assertEquals("Cámara sin responder en TV: Depósito", ticket["title"])
        assertTrue(ticket["description"].toString().contains("#3"))
        waitForText(player, "Reporte enviado")
    }

    @Test
    fun aPlaybackErrorRestartsTheStream() {
        signIn()
        openPlayer(1)
        waitUntil(what = "playlist") { requested("GET /stub/hls/1/live.m3u8|${token()}") }
        // The server ends the session: the playlist and segments answer 404 from now on.
        val stop = Request.Builder().url("${server.baseUrl}/api/stream/1/stop")
            .header("Authorization", token()).post(ByteArray(0).toRequestBody()).build()
        // Stopping the session from outside the app makes the playlist fail, so the player must
        // start the stream again; the call runs synchronously and its response is closed.
        OkHttpClient().newCall(stop).execute().close()
        advanceUntil("stream restarted") { starts(1) == 2 }
        waitUntil(what = "stream active again") { server.activeStreams() == setOf(1) }
    }

    @Test
    fun inactivePlanShowsThePlanMessageAndDoesNotRetry() {
        signIn("beto@zalvotor.test")
        val player = openPlayer(1)
        waitForText(player, "Tu plan está vencido. Contactá a soporte.")
        // Two 61-second runs of the clock give any retry timer time to fire; a single logged start
        // shows that none did.
        idle(61_000)
        idle(61_000)
        assertEquals(1, starts(1))
    }

    @Test
    fun proactiveRefreshReloadsTheStreamWithTheNewToken() {
        server.tokenTtlSeconds = 310 // renewed 5 min before exp: 10 s after the start
        signIn()
        openPlayer(1)
        val first = token()
        waitUntil(what = "playlist") { requested("GET /stub/hls/1/live.m3u8|$first") }
        // Both a new token and a playlist request carrying it are needed, so a refresh that does
        // not reload the stream fails the wait.
        advanceUntil("playlist with the renewed token") {
            token() != first && requested("GET /stub/hls/1/live.m3u8|${token()}")
        }
    }

    @Test
    fun closingStopsTheStreamOnTheServer() {
        signIn()
        val player = openPlayer(1)
        waitUntil(what = "stream") { server.activeStreams() == setOf(1) }
        menu(player, 3) // "Cerrar cámara", after mute and next/previous camera
        // Closing finishes the activity at once, while the stop reaches the server later, hence
        // the wait below.
        assertTrue(player.isFinishing)
        waitUntil(what = "stream stopped") { server.activeStreams().isEmpty() }
    }
}
