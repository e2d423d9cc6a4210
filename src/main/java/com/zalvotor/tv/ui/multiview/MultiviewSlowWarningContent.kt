/*
 * Draws the slow-connection message as white 13sp text on a rounded ReconnectingAmber pill at 0.92
 * alpha. Because the text is read from a State, the pill recomposes when the warning changes.
 * Showing and hiding it is left to the AnimatedVisibility whose scope invoke extends.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Pastilla con el aviso slowConnectionWarning de MultiviewScreen.
 */
internal class MultiviewSlowWarningContent(
    private val slowConnectionWarning: State<String?>,
) {

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // A null warning becomes an empty string, so the pill is still drawn, only without text.
        val warning = slowConnectionWarning.value ?: ""
        Text(
            warning,
            color = Color.White,
            fontSize = 13.sp,
            modifier = Modifier
                .background(
                    ReconnectingAmber.copy(alpha = 0.92f),
                    RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
        )
    }
}
