package com.zalvotor.tv.ui.login

// Callback that does nothing.
internal object ComposableSingletonsTvKeyboardKtClosure2x1x2 : () -> Unit {
  override fun invoke() {}
}
