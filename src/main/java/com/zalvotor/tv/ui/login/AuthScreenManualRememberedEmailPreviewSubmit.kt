/*
 * Defines a file-private singleton callback that accepts identifier and secret strings and ignores
 * them.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualRememberedEmailPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
