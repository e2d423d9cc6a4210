/*
 * Defines a file-private singleton callback that takes two Strings, uses neither and returns Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrCompactPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
