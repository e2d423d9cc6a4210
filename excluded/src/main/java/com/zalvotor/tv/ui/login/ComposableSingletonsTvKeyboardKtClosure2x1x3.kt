package com.zalvotor.tv.ui.login

// Callback that does nothing.
internal object ComposableSingletonsTvKeyboardKtClosure2x1x3 : () -> Unit {
  override fun invoke() {}
}
