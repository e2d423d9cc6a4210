/*
 * Keeps a camera in the activity's recovered set for 1.6 seconds and then removes it.
 */
package com.zalvotor.tv.ui.multiview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class RecoveredBadgeTimeout(private val activity: MultiviewActivity, private val camId: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(1600L)
        activity.recoveredIds.remove(camId)
    }
}
