/*
 * Shows TvKeyboard inside a Box that paints LoginBg and pads 24.dp on every side. It starts on the
 * letters page with EMAIL as the active field, and its dimensions come from loginDimens at 720.dp.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.zalvotor.tv.ui.theme.LoginBg

// Sample keyboard on the login background with no-op callbacks.
internal object ComposableSingletonsTvKeyboardKtClosure : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Box(
        modifier = Modifier
            .background(LoginBg)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart,
    ) {

      // This is a plain val, not state, so every recomposition passes EMAIL again.
      val activeField = ActiveField.EMAIL
      // Each FocusRequester is wrapped in remember, so recomposition hands TvKeyboard the same
      // requester instead of a new one.
      val placeholderEmailFocus = remember { FocusRequester() }
      val passwordFocus = remember { FocusRequester() }
      val okFocus = remember { FocusRequester() }

      TvKeyboard(
          activeField = activeField,
          onKey = {  },
          onBackspace = {  },
          onSubmit = {  },
          onFocusIn = {  },
          emailFocus = placeholderEmailFocus,
          passwordFocus = passwordFocus,
          okFocus = okFocus,
          dim = loginDimens(720.dp),
          initialPage = KeyboardPage.LETTERS,
      )
    }
  }
}
