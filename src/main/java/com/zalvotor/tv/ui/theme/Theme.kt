/*
 * Defines the app's Compose theme, a fixed dark Material 3 colour scheme built from the brand
 * colours and applied around any content.
 */
package com.zalvotor.tv.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each role pairs a brand colour with a readable foreground, and surface and surfaceVariant take
 * card colours that Color.kt does not define.
 */
private val ZalvotorColorScheme = darkColorScheme(
    primary = accentBlue,
    onPrimary = Color.White,
    secondary = accentBlueFocus,
    onSecondary = Color.White,
    background = zalvotorNavy,
    onBackground = Color.White,
    surface = Color(0xFF1A2340),            // bg_card
    onSurface = Color.White,
    surfaceVariant = Color(0xFF26335C),     // bg_card_focused
    onSurfaceVariant = textSecondary,
    error = accentRed,
    onError = Color.White,
)

/** The app's Compose theme: a dark Material colour scheme in the brand colours. */
@Composable
fun ZalvotorTvTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = ZalvotorColorScheme, content = content)
}
