package com.zalvotor.tv.ui.multiview

import com.zalvotor.tv.data.api.Camera

import kotlin.comparisons.compareValues

/** Orders online cameras before offline ones. */
class OnlineFirstComparator : Comparator<Camera> {
    override fun compare(o1: Camera, o2: Camera): Int =
        compareValues(o2.isOnline, o1.isOnline)
}
