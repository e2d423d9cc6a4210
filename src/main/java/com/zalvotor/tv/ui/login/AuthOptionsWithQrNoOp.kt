/*
 * A callback that does nothing, usable wherever a no-argument action is required.
 */
package com.zalvotor.tv.ui.login

private object AuthOptionsWithQrNoOp : () -> Unit {
    override fun invoke() {}
}
