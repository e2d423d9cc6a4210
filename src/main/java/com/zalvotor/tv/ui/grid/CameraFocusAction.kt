/*
 * Wraps a focus callback and one camera into a no-argument action.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

internal class CameraFocusAction(
    private val onCameraFocus: (Camera) -> Unit,
    private val cam: Camera,
) : () -> Unit {
    override fun invoke() = onCameraFocus(cam)
}
