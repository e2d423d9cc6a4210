/*
 * Defines a file-private singleton two-String callback whose invoke returns Unit and reads neither
 * value.
 */
package com.zalvotor.tv.ui.login

private object AuthScreenManualPreviewSubmit : (String, String) -> Unit {
    override fun invoke(identifier: String, secret: String) = Unit
}
