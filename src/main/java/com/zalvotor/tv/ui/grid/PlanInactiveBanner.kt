/*
 * Draws a full-width banner whose lines are centred horizontally: a fixed bold title, with the
 * server's message beneath it in smaller white type.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Banner across the top of the grid while the account's plan is inactive, with the server's
 * [message] under the title.
 */
@Composable
internal fun PlanInactiveBanner(
    modifier: Modifier,
    message: String,
) {
    // The caller's modifier comes first in the chain, so its placement applies before the full
    // width, background and padding added here.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xE6B71C1C))
            .padding(horizontal = 48.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Plan inactivo",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
        )
        // An empty or whitespace-only message leaves the banner with the title alone.
        if (message.isNotBlank()) {
            Text(
                text = message,
                fontSize = 15.sp,
                color = Color.White,
            )
        }
    }
}
