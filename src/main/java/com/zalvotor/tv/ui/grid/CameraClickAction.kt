/*
 * Wraps a click callback and one camera into a no-argument action.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

internal class CameraClickAction(
    private val onCameraClick: (Camera) -> Unit,
    private val cam: Camera,
) : () -> Unit {
    override fun invoke() = onCameraClick(cam)
}
