/*
 * Robolectric tests drive the camera grid screen with D-pad key presses against the test server
 * held by AppTest. They check the texts shown, the requests logged and the activities started.
 * Each test signs in, then openGrid launches GridActivity and waits until the first card is
 * featured and the following cards have faded in. frame advances the clock and lays the screen out
 * before any text is read, so every wait repeats it. requested and sessionCleared read the
 * server's request log and the stored access token to confirm side effects that the screen does
 * not show.
 */
package com.zalvotor.tv

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_MENU
import androidx.lifecycle.ViewModelProvider
import com.zalvotor.tv.testing.AppTest
import com.zalvotor.tv.ui.grid.GridActivity
import com.zalvotor.tv.ui.grid.GridViewModel
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.player.PlayerActivity
import com.zalvotor.tv.ui.settings.SettingsActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GridTest : AppTest() {

    /**
     * The account signed in by default; the inactive-plan tests pass a second address instead.
     */
    private val ana = "ana@zalvotor.test"

    /** Signs in, opens the grid and waits until the first card has the focus (its hero shows) and the next are shown. */
    private fun openGrid(email: String = ana): GridActivity {
        signIn(email)
        val grid = launch(GridActivity::class.java)
        // The first card is featured at once; the cards after it fade in one after another.
        waitUntil(what = "the first card featured") { frame(grid); texts(grid).count { it == "Entrada" } == 2 }
        waitUntil(what = "the next cards") { frame(grid); texts(grid).containsAll(listOf("Patio", "Depósito")) }
        return grid
    }

    /** Runs the clock and lays the screen out, so the row composes and places its cards. */
    private fun frame(grid: GridActivity) {
        // Each frame adds 100 ms of clock, and callers loop it inside waitUntil so fades and focus
        // moves advance step by step.
        idle(100)
        layOut(grid)
    }

    private fun shows(grid: GridActivity, text: String) =
        waitUntil(what = "\"$text\" shown") { frame(grid); texts(grid).any { it.contains(text) } }

    /**
     * Each press is followed by a frame so the focus settles before the next press; times repeats
     * the pair.
     */
    private fun key(grid: GridActivity, keyCode: Int, times: Int = 1) = repeat(times) {
        press(grid, keyCode)
        frame(grid)
    }

    /**
     * Log entries are a request line and the Authorization value joined by a bar, so the part
     * before the bar and any query is kept, and a path matches by its ending.
     */
    private fun requested(path: String) = server.requests.count { it.substringBefore('|').substringBefore('?').endsWith(path) }

    /**
     * A null access token in prefs means the session was cleared.
     */
    private fun sessionCleared() = runBlocking { prefs.accessToken.first() } == null

    @Test
    fun showsTheServersCamerasAndFeaturesTheFocusedOne() {
        val grid = openGrid()
        assertTrue(texts(grid).containsAll(listOf("Depósito", "Sin señal")))
        assertEquals("the focused card is the hero", 2, texts(grid).count { it == "Entrada" })
        key(grid, KEYCODE_DPAD_RIGHT)
        // Moving right features Patio, so its title count rises to two.
        waitUntil(what = "Patio featured") { frame(grid); texts(grid).count { it == "Patio" } == 2 }
        // Three more presses reach Cochera, the fifth and last camera.
        key(grid, KEYCODE_DPAD_RIGHT, 3)
        shows(grid, "Cochera")
        // Ana's plan is active and the server offers the app's own version: no banner, no badge.
        waitUntil(what = "profile and version asked") { requested("/api/auth/me/profile") > 0 && requested("/api/app/tv-version") > 0 }
        frame(grid)
        assertFalse(texts(grid).any { it == "Plan inactivo" || it == "●" })
    }

    @Test
    fun favouriteActionChangesTheServerAndTheCard() {
        val grid = openGrid()
        // Down from the featured Entrada card reaches its favourite action; OK stores camera 1 as
        // a favourite on the server.
        key(grid, KEYCODE_DPAD_DOWN)
        key(grid, KEYCODE_DPAD_CENTER)
        waitUntil(what = "favourite stored") { server.favorites(ana) == setOf(1) }
        shows(grid, "★ Quitar de favoritas")
        // The card shows a bare star mark once it is a favourite.
        assertTrue(texts(grid).contains("★"))
        key(grid, KEYCODE_DPAD_CENTER)
        waitUntil(what = "favourite removed") { server.favorites(ana).isEmpty() }
        // Any text starting with the star counts, so both the card's mark and the action label
        // must be gone.
        waitUntil(what = "card unmarked") { frame(grid); texts(grid).none { it.startsWith("★") } }
    }

    @Test
    fun menuReloadsTheListWithTheRefreshFlash() {
        val grid = openGrid()
        val viewModel = ViewModelProvider(grid)[GridViewModel::class.java]
        // The count is taken before the reload, so exactly one more camera list request must
        // follow.
        val loads = requested("/api/cameras/")
        // Depósito, camera 3, goes online on the server, so the reloaded list must drop its "Sin
        // señal" label.
        server.setCameraOnline(3, true)
        key(grid, KEYCODE_MENU)
        waitUntil(what = "refresh flash") { viewModel.refreshFlash.value }
        assertEquals(loads + 1, requested("/api/cameras/"))
        waitUntil(what = "Depósito online") { frame(grid); "Sin señal" !in texts(grid) }
        idle(1700)
        assertFalse(viewModel.refreshFlash.value)
    }

    @Test
    fun inactivePlanShowsTheBanner() {
        // This account has an inactive plan on the test server, as the banner text checked below
        // shows.
        val grid = openGrid("beto@zalvotor.test")
        shows(grid, "Tu plan está vencido. Contactá a soporte.")
        assertTrue(texts(grid).contains("Plan inactivo"))
    }

    @Test
    fun okOnACardOpensThePlayerWithTheCameraList() {
        val grid = openGrid()
        key(grid, KEYCODE_DPAD_RIGHT)
        key(grid, KEYCODE_DPAD_CENTER)
        // OK on Patio opens the player with the whole camera list in order; the snapshot URL at
        // index 1 belongs to camera 2.
        val intent = nextStartedActivity()!!
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(2, intent.getIntExtra("camera_id", -1))
        assertEquals("Patio", intent.getStringExtra("camera_name"))
        assertArrayEquals(intArrayOf(1, 2, 3, 4, 5), intent.getIntArrayExtra("camera_ids"))
        assertArrayEquals(
            arrayOf("Entrada", "Patio", "Depósito", "Oficina", "Cochera"),
            intent.getStringArrayExtra("camera_names"),
        )
        assertEquals("/api/cameras/2/snapshot", intent.getStringArrayExtra("camera_snapshot_urls")!![1])
    }

    @Test
    fun drawerShowsTheUpdateBadgeOpensSettingsAndLogsOut() {
        // The server offers a newer version, so the grid shows the update dot and the drawer names
        // the version.
        server.latestVersionCode = 78
        server.latestVersionName = "3.17.0"
        val grid = openGrid()
        shows(grid, "●")
        key(grid, KEYCODE_DPAD_LEFT)
        shows(grid, "Ana Pérez")
        shows(grid, "Nueva versión 3.17.0")
        // Items from the top: Actualizar, Multiview, Configuración, Cerrar sesión.
        key(grid, KEYCODE_DPAD_UP, 4)
        // Four presses up put the focus on the first item wherever it started; two down then reach
        // Configuración.
        key(grid, KEYCODE_DPAD_DOWN, 2)
        key(grid, KEYCODE_DPAD_CENTER)
        assertEquals(SettingsActivity::class.java.name, nextStartedActivity()?.component?.className)
        // From Configuración, one more down reaches Cerrar sesión, which opens QR login, clears
        // the token and finishes the grid.
        key(grid, KEYCODE_DPAD_DOWN)
        key(grid, KEYCODE_DPAD_CENTER)
        assertEquals(QrLoginActivity::class.java.name, nextStartedActivity()?.component?.className)
        waitUntil(what = "session cleared") { sessionCleared() }
        assertTrue(grid.isFinishing)
    }

    @Test
    fun expiredSessionWithRefusedRefreshLogsOut() {
        signIn()
        // Both token kinds are refused, so the grid's first call fails, the refresh is tried and
        // refused, and the app logs out.
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        val grid = launch(GridActivity::class.java)
        waitUntil(what = "session cleared") { sessionCleared() }
        assertTrue(requested("/api/auth/refresh") > 0)
        assertEquals(QrLoginActivity::class.java.name, nextStartedActivity()?.component?.className)
        assertTrue(grid.isFinishing)
    }
}
