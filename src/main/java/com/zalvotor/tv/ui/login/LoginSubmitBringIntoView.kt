package com.zalvotor.tv.ui.login

import androidx.compose.foundation.relocation.BringIntoViewRequester

private suspend fun loginSubmitBringIntoView(submitBringIntoViewRequester: BringIntoViewRequester) {
    // Suspends until the scroll finishes, so callers must run it in a coroutine.
    // Private to this file, so the same name elsewhere does not clash.
    submitBringIntoViewRequester.bringIntoView()
}
