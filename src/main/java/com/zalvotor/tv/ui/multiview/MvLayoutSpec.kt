/*
 * Layout shapes, each fixing its total cell count.
 */
package com.zalvotor.tv.ui.multiview

sealed class MvLayoutSpec(val cells: Int) {
    data class Grid(val cols: Int, val rows: Int) : MvLayoutSpec(cols * rows)
    /**
     * Spotlight adds one main cell to its thumbnails, so 3x2 thumbnails give 7 cells.
     */
    data class Spotlight(val thumbCols: Int, val thumbRows: Int, val mainFraction: Float) :
        MvLayoutSpec(thumbCols * thumbRows + 1)
}
