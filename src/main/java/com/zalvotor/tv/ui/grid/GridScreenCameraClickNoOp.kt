/*
 * A function object taking a camera that ignores it and does nothing.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

internal class GridScreenCameraClickNoOp: (Camera) -> Unit {
    override fun invoke(it: Camera) {}
}
