package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

/** Content type mapper for the row's itemsIndexed; every card has a null content type. */
internal class NetflixRowItemType(
    private val items: List<Camera>,
) : (Int) -> Any? {
    /**
     * Every index maps to null, so all cards share a single content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
