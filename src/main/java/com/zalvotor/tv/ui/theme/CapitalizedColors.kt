package com.zalvotor.tv.ui.theme

import androidx.compose.ui.graphics.Color

// The colours of Color.kt under the capitalised names that the grid, player and login form panel
// use. They stand in a file of their own: on the JVM their getters would clash with Color.kt's
// (getAccentBlue() for both accentBlue and AccentBlue) inside one file class.
val AccentBlue = accentBlue
val AccentBlueFocus = accentBlueFocus
val AccentRed = accentRed
val AccentGold = accentGold
val TextSecondary = textSecondary
val LoginBg = loginBg
val LoginInputBg = loginInputBg
val LoginInputBorder = loginInputBorder
val LoginDivider = loginDivider
val LoginLabel = loginLabel
val LoginTextDark = loginTextDark
val LoginTextSecondary = loginTextSecondary
val LoginTextMuted = loginTextMuted
