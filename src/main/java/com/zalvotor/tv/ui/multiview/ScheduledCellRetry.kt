/*
 * Waits the backoff for this attempt, then reloads the view model and restarts the camera's player
 * on a fresh URL. It stops quietly if there is no token, no URL or no player.
 */
package com.zalvotor.tv.ui.multiview

import com.zalvotor.tv.util.RetryBackoff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class ScheduledCellRetry(private val attempt: Int, private val activity: MultiviewActivity, private val camId: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(RetryBackoff.delayMillis(attempt))
        val token = activity.prefs.accessToken.first() ?: return
        activity.viewModel.reloadAndAwait()
        // Prefers the URL of a cell for this camera whose status is "ok" after the reload, and
        // otherwise falls back to the last loaded URL.
        val url = activity.viewModel.uiState.value.cells.firstOrNull { it.camera?.id == camId && it.status == "ok" }?.streamUrl ?: activity.lastUrls[camId] ?: return
        val player = activity.players[camId] ?: return
        activity.playerReady[camId] = false
        player.stop()
        activity.loadStreamInPlayer(player, url, token)
    }
}
