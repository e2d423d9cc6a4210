/*
 * Reconciles the activity's players with each emitted multiview state. Players and pending
 * creation jobs for cameras no longer in any cell are torn down first. Then each cell with status
 * "ok" and a stream URL either refreshes its existing player or gets a delayed creation job. All
 * bookkeeping maps live on the activity and are shared with its other code.
 */
package com.zalvotor.tv.ui.multiview

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CellStateCollector(private val activity: MultiviewActivity) : FlowCollector<MultiviewUiState> {
    override suspend fun emit(value: MultiviewUiState) {
        // States that are starting or carry an error leave existing players untouched.
        if (value.isStarting || value.errorMessage != null) return
        val token = activity.prefs.accessToken.first() ?: return
        // Checked after the token read, which suspends: the players may have been released meanwhile.
        if (activity.playerSyncSuspended) return
        val cells = value.cells
        val activeIds = cells.mapNotNull { it.camera?.id }.toSet()

        // Retry, error, readiness and URL entries for a removed camera are dropped along with its
        // released player.
        activity.players.keys.filter { it !in activeIds }.forEach { id ->
            activity.retryJobs.remove(id)?.cancel(); activity.retryAttempts.remove(id); activity.retryingIds.remove(id)
            activity.cellErrorReasons.remove(id); activity.playerReady.remove(id); activity.lastUrls.remove(id)
            activity.players.remove(id)?.release()
        }
        activity.creationJobs.keys.filter { it !in activeIds }.forEach { activity.creationJobs.remove(it)?.cancel() }

        // Passed to ensurePlayer as the number of playable cells.
        val okCount = cells.count { it.camera != null && it.status == "ok" }
        cells.forEachIndexed { index, cell ->
            val camId = cell.camera?.id ?: return@forEachIndexed
            val url = cell.streamUrl ?: return@forEachIndexed
            if (cell.status != "ok") return@forEachIndexed
            when {
                activity.players.containsKey(camId) -> activity.ensurePlayer(camId, url, token, okCount)
                // A pending job already covers this camera, so no second one is launched.
                activity.creationJobs.containsKey(camId) -> Unit
                else -> activity.creationJobs[camId] = activity.lifecycleScope.launch {
                    // Staggers player creation by cell position.
                    delay(index * 60L)
                    // The state is reread after the delay because the cell's URL, status or camera
                    // may have changed meanwhile.
                    val latest = activity.viewModel.uiState.value
                    latest.cells.firstOrNull { it.camera?.id == camId && it.status == "ok" }?.streamUrl?.let { latestUrl ->
                        if (!activity.players.containsKey(camId)) activity.ensurePlayer(camId, latestUrl, token, latest.cells.count { it.camera != null && it.status == "ok" })
                    }
                    // The job removes its own entry, so a later emission can start a new job for
                    // this camera.
                    activity.creationJobs.remove(camId)
                }
            }
        }
    }
}
