/*
 * Requests focus on the given requester, swallowing IllegalStateException so a failed request does
 * not reach the caller.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.ui.focus.FocusRequester

internal class FocusFavoritesRow(
	private val favoritesRowFocusRequester: FocusRequester,
): () -> Unit {
    override fun invoke() {
        try { favoritesRowFocusRequester.requestFocus() } catch (_: IllegalStateException) {}
    }
}
