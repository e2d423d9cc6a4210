package com.zalvotor.tv.ui.grid

/**
 * Ignores every call and returns Unit, so invoking it changes nothing.
 */
internal class GridScreenNoOp3: () -> Unit {
    override fun invoke() {}
}
