package com.zalvotor.tv.ui.grid

/**
 * Ignores every call and returns Unit, so invoking it changes nothing.
 */
internal class GridScreenNoOp5: () -> Unit {
    override fun invoke() {}
}
