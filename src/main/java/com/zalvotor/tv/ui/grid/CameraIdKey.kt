/*
 * Supplies each camera's id as its list key, ignoring the index.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

internal object CameraIdKey : (Int, Camera) -> Any {
    override fun invoke(index: Int, item: Camera) = item.id
}
