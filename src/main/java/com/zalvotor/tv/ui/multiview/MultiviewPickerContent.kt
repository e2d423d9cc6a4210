/*
 * Draws CameraPicker over availableCams, highlighting pickerSel, which is read during composition
 * so selection changes redraw it.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MultiviewPickerContent(
    private val uiState: MultiviewUiState,
    private val pickerSel: MutableState<Int>,
) {

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        CameraPicker(cameras = uiState.availableCams, selectedIdx = pickerSel.value)
    }
}
