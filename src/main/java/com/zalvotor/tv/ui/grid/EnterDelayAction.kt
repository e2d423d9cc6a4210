package com.zalvotor.tv.ui.grid

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal class EnterDelayAction(
    private val index: Int,
    private val entered: MutableState<Boolean>,
) : suspend () -> Unit {
    /**
     * Index 3 waits 135 ms; index 8 and beyond all wait 360 ms.
     */
    override suspend fun invoke() {
        // Stagger the entry by position in the row, capped after the eighth item
        delay(minOf(index, 8) * 45L)
        entered.value = true
    }
}
