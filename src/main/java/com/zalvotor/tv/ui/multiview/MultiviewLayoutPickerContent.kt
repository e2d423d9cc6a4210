/*
 * Shows the layout picker inside an animated visibility scope, passing it the view model's
 * options, the manual layout and the selected index.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MultiviewLayoutPickerContent(
    private val viewModel: MultiviewViewModel,
    private val uiState: MultiviewUiState,
    private val layoutPickerSel: MutableState<Int>,
) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // Reading the selection state's value here makes changes to it recompose the picker.
        LayoutPicker(viewModel.layoutPickerOptions(), uiState.manualLayout, layoutPickerSel.value)
    }
}
