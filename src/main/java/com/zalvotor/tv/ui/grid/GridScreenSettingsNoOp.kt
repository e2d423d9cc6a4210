/*
 * A no-argument function object whose invocation does nothing at all.
 */
package com.zalvotor.tv.ui.grid

internal class GridScreenSettingsNoOp: () -> Unit {
    override fun invoke() {}
}
