package com.zalvotor.tv.ui.multiview

import kotlin.comparisons.compareValues

/** Orders layout names by ascending cell capacity. */
class LayoutCapacityComparator : Comparator<String> {
    override fun compare(a: String, b: String) =
        compareValues(layoutCapacity(a), layoutCapacity(b))
}
