/*
 * Supplies one shared lambda that takes no arguments and does nothing.
 */
package com.zalvotor.tv.ui.grid

internal val NetflixSidebarFocusRowNoOp: () -> Unit = {}
