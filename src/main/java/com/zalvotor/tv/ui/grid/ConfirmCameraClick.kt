/*
 * Wraps a camera callback: each call plays the confirm sound, skipped when sound is null, then
 * forwards the camera.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.util.UiSoundEffects

internal class ConfirmCameraClick(
	private val sound: UiSoundEffects?,
	private val onCameraClick: (Camera) -> Unit,
): (Camera) -> Unit {
    override fun invoke(cam: Camera) {
        sound?.confirm()
        onCameraClick(cam)
    }
}
