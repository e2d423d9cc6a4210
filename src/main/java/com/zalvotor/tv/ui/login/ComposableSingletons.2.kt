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
import com.zalvotor.tv.ui.theme.loginBg

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$TvKeyboardKt` {
    /**
     * Preview-style layout: the keyboard on the login background, opened on the symbols page with
     * the password field active and all four callbacks doing nothing.
     */
    internal val `lambda-2`: @Composable (() -> Unit) = {
        Box(
            Modifier
                .background(loginBg)
                .padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // remember keeps the same FocusRequesters across recompositions, and 720dp falls in
            // the regular metrics set (at least 680dp, below 1000dp).
            TvKeyboard(
                activeField = ActiveField.PASSWORD,
                {},
                {},
                {},
                {},
                keyboardFirstKeyRequester = remember { FocusRequester() },
                passwordRowRequester = remember { FocusRequester() },
                passwordInputRequester = remember { FocusRequester() },
                dimens = loginDimens(720.dp),
                initialPage = KeyboardPage.SYMBOLS,
            )
        }
    }
}
