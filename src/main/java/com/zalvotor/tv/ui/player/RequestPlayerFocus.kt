/*
 * Suspend block that asks its FocusRequester for focus. Its type matches a LaunchedEffect body, so
 * it can be passed there directly.
 */
package com.zalvotor.tv.ui.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Pide el foco para el FocusRequester dado. */
internal class RequestPlayerFocus(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
