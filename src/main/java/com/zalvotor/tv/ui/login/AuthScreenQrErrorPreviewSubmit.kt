/*
 * Defines a file-private singleton callback receiving identifier and secret strings and discarding
 * both.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrErrorPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
