/*
 * Defines a file-private singleton callback that ignores both String arguments and returns Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualCompactErrorPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
