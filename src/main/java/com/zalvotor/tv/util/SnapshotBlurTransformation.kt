/*
 * Downscales a loaded image to a small fraction of its size as a Coil transformation; the cache
 * key includes scale and minimum, so differing settings cache separately.
 */
package com.zalvotor.tv.util

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

class SnapshotBlurTransformation(
    private val scale: Float = 0.06f,
    private val minDimension: Int = 6
) : Transformation {
    override val cacheKey = "${javaClass.name}-scale=$scale-min=$minDimension"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val targetWidth = (input.width * scale).toInt().coerceAtLeast(minDimension)
        val targetHeight = (input.height * scale).toInt().coerceAtLeast(minDimension)
        // Keeps the input when either side would not shrink: 1920x1080 becomes 115x64, but a 5x100
        // image gets width 6, so it is returned as is.
        if (targetWidth >= input.width || targetHeight >= input.height) {
            return input
        }
        return Bitmap.createScaledBitmap(input, targetWidth, targetHeight, true)
    }
}
