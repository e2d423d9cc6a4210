/*
 * Manual-login callback kept as a single object that does nothing.
 */
package com.zalvotor.tv.ui.login

internal object QrPanelManualLoginNoOp : () -> Unit {
    override fun invoke() {}
}
