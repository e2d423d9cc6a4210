package com.zalvotor.tv.ui.multiview

import com.zalvotor.tv.data.api.Camera

data class MultiviewUiState(
    val cells: List<MvCell> = emptyList(),
    val layoutSpec: MvLayoutSpec = MvLayoutSpec.Grid(1, 1),
    val isStarting: Boolean = true,
    val errorMessage: String? = null,
    /** Hard cap on wall size. */
    val maxCells: Int = 4,
    /** idx currently showing its context menu, or null. */
    val menuIdx: Int? = null,
    /** "Swap with another camera" overlay open. */
    val pickerOpen: Boolean = false,
    val pickerTarget: Int? = null,
    /** Cameras available to swap onto. */
    val availableCams: List<Camera> = emptyList(),
    /** "Pick layout" overlay open. */
    val layoutPickerOpen: Boolean = false,
    /** Explicitly-picked layout, or null in adaptive (auto) mode. */
    val manualLayout: String? = null,
)
