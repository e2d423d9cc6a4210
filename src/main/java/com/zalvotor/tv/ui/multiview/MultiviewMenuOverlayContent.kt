/*
 * Shows the cell menu as an OverlayList, titled with the camera name of the menu's cell, and
 * highlights menuSel, which is read during composition.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MultiviewMenuOverlayContent(
    private val uiState: MultiviewUiState,
    private val menuItems: List<String>,
    private val menuSel: MutableState<Int>,
) {

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // The title falls back to "" when no menu is open, the index is out of range, or there is
        // no camera name.
        OverlayList(
            title = uiState.menuIdx?.let { uiState.cells.getOrNull(it)?.camera?.name ?: "" } ?: "",
            items = menuItems,
            selectedIdx = menuSel.value,
        )
    }
}
