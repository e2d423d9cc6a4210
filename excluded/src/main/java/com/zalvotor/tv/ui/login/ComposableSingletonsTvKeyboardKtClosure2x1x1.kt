package com.zalvotor.tv.ui.login

// Key callback that ignores the typed text.
internal object ComposableSingletonsTvKeyboardKtClosure2x1x1 : (String) -> Unit {
  override fun invoke(it: String) {}
}
