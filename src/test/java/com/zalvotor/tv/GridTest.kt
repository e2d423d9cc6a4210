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

    private val ana = "ana@zalvotor.test"

    /** Signs in, opens the grid and waits until the first card has the focus (its hero shows). */
    private fun openGrid(email: String = ana): GridActivity {
        signIn(email)
        val grid = launch(GridActivity::class.java)
        shows(grid, "Multiview")
        return grid
    }

    /** Waits for [text] while the clock runs, so frames (layout, lazy items, entrances) happen. */
    private fun shows(grid: GridActivity, text: String) =
        waitUntil(what = "\"$text\" shown") { idle(100); texts(grid).any { it.contains(text) } }

    private fun requested(path: String) = server.requests.count { it.substringBefore('|').substringBefore('?').endsWith(path) }

    private fun sessionCleared() = runBlocking { prefs.accessToken.first() } == null

    @Test
    fun expiredSessionWithRefusedRefreshLogsOut() {
        signIn()
        server.expireAccessTokens()
        server.revokeRefreshTokens()
        val grid = launch(GridActivity::class.java)
        waitUntil(what = "session cleared") { sessionCleared() }
        assertTrue(requested("/api/auth/refresh") > 0)
        assertEquals(QrLoginActivity::class.java.name, nextStartedActivity()?.component?.className)
        assertTrue(grid.isFinishing)
    }
}
