/*
 * Ties one camera to an onClick callback, exposed as a no-argument action.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

internal class CameraItemClickAction(
    private val onClick: (Camera) -> Unit,
    private val cam: Camera,
) : () -> Unit {
    override fun invoke() = onClick(cam)
}
