/*
 * A mode-change callback that ignores whatever AuthMode it is given.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualCompactErrorPreviewModeChange : (AuthMode) -> Unit {
    override fun invoke(it: AuthMode) {}
}
