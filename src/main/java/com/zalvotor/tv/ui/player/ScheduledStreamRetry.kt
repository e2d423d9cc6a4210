package com.zalvotor.tv.ui.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Waits [delayMs] ms, then reloads the stream of camera [camId] if it is still the current one. */
internal class ScheduledStreamRetry(
    private val delayMs:   Long,
    private val viewModel: PlayerViewModel,
    private val camId:     Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMs)
        if (viewModel.currentCameraId == camId) viewModel.loadStream(camId)
    }
}
