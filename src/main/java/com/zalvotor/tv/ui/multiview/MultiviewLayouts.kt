/*
 * Defines the named wall layouts and their helpers: a capacity lookup, the picker's order, the
 * device's decoder limit, and the grid size for a camera count.
 */
package com.zalvotor.tv.ui.multiview

import com.zalvotor.tv.util.HardwareCapabilityDetector

val MULTIVIEW_LAYOUTS: Map<String, MvLayoutSpec> = mapOf(
    "1x1" to MvLayoutSpec.Grid(1, 1),
    "1x2" to MvLayoutSpec.Grid(2, 1),
    "2x2" to MvLayoutSpec.Grid(2, 2),
    "3x2" to MvLayoutSpec.Grid(3, 2),
    "3x3" to MvLayoutSpec.Grid(3, 3),
    "4x4" to MvLayoutSpec.Grid(4, 4),
    "1+5" to MvLayoutSpec.Spotlight(1, 5, 0.8f),
    "1+15" to MvLayoutSpec.Spotlight(3, 5, 0.625f),
)

/**
 * An unknown layout name counts as 4 cells.
 */
internal fun layoutCapacity(layout: String): Int = MULTIVIEW_LAYOUTS[layout]?.cells ?: 4

/**
 * Holds six of the eight layout names; "1x2" and "3x2" are not offered here.
 */
internal val LAYOUT_PICKER_ORDER = listOf("1x1", "2x2", "3x3", "4x4", "1+5", "1+15")

/**
 * Detected once, on first read, and reused after that.
 */
internal val MAX_SAFE_CONCURRENT_DECODERS by lazy {
    HardwareCapabilityDetector.detectMaxConcurrentDecoders()
}

/** Grid dims that fill [count] cells. */
internal fun adaptiveDims(count: Int): Pair<Int, Int> = when {
    // Zero and negative counts also land here. For example, 5 cameras give 3 to 2, and any count
    // above 9 gives 4 to 4.
    count <= 1 -> 1 to 1
    count == 2 -> 2 to 1
    count <= 4 -> 2 to 2
    count <= 6 -> 3 to 2
    count <= 9 -> 3 to 3
    else -> 4 to 4
}
