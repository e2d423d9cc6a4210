package com.zalvotor.tv.ui.theme

import androidx.compose.ui.graphics.Color

// Brand and dark-screen colours (the same values as res/values/colors.xml).
val zalvotorNavy = Color(0xFF0D1B3E)        // bg_dark
val accentBlue = Color(0xFF1E88E5)          // accent_blue
val accentBlueFocus = Color(0xFF42A5F5)     // accent_blue_focused
val accentRed = Color(0xFFE53935)           // accent_red
val accentGold = Color(0xFFFFC107)
val accentGreenOnLight = Color(0xFF2E7D32)  // accent_green_dim: readable on the light panels
val textSecondary = Color(0xFFB0BCD8)       // text_secondary
val textMuted = Color(0xFF8090B0)           // text_muted

// Light screens (login, setup, settings, grid states): light panels with dark text.
val loginBg = Color(0xFFF5F7FA)             // bg_light
val loginPanelBg = Color(0xFFFFFFFF)
val loginInputBg = Color(0xFFEDF1F7)
val loginInputBorder = Color(0xFFCFD7E3)
val loginDivider = Color(0xFFE1E6EE)
val loginLabel = Color(0xFF3A4A6B)
val loginTextDark = Color(0xFF14203F)
val loginTextSecondary = Color(0xFF55637F)
val loginTextMuted = Color(0xFF8A96AB)
