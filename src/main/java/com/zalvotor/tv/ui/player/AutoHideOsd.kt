package com.zalvotor.tv.ui.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Auto-ocultado del OSD (5 s) cuando está visible y no hay menú abierto. */
internal class AutoHideOsd(
    private val osdVisible: Boolean,
    private val menuOpen: Boolean,
    private val onHideOsd: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (osdVisible && !menuOpen) {
            delay(5000L)
            onHideOsd()
        }
    }
}
