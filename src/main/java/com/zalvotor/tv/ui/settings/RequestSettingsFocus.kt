/*
 * Suspend block that asks its FocusRequester for focus. It is typed to fit as a LaunchedEffect
 * body.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** 포커스 요청 */
internal class RequestSettingsFocus(
    private val focusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        focusRequester.requestFocus()
    }
}
