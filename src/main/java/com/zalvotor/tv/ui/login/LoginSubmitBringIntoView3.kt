package com.zalvotor.tv.ui.login

import androidx.compose.foundation.relocation.BringIntoViewRequester

@Suppress("ktlint:standard:function-naming")
private suspend fun loginSubmitBringIntoView(submitBringIntoViewRequester: BringIntoViewRequester) {
    // Private to this file, so the same name elsewhere does not clash.
    submitBringIntoViewRequester.bringIntoView()
}
