/*
 * Opens the camera in the given slot full screen, together with every cell's camera. An empty slot
 * does nothing.
 */
package com.zalvotor.tv.ui.multiview

class FullscreenCellAction(private val activity: MultiviewActivity) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        val camera = activity.viewModel.cameraAt(slot) ?: return
        activity.openPlayer(camera, activity.viewModel.uiState.value.cells.mapNotNull { it.camera })
    }
}
