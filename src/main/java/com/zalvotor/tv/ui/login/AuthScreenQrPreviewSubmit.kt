/*
 * Defines a file-private singleton callback that ignores its identifier and secret and returns
 * Unit.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenQrPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
