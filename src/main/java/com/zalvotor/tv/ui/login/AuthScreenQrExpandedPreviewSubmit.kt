/*
 * Defines a file-private singleton two-String callback that returns Unit without reading either
 * argument.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrExpandedPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
