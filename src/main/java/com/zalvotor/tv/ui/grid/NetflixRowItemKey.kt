package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

/** Key mapper for the row's itemsIndexed: passes each index and its camera to the row's key function. */
internal class NetflixRowItemKey(
    private val key: (Int, Camera) -> Any,
    private val items: List<Camera>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; Compose rejects duplicate keys within one lazy list.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
