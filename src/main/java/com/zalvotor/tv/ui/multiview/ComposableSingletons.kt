package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Lambdas Composable reutilizadas como instancia única por la pantalla de Multiview.
 */
internal object ComposableSingletons {

    internal object MultiviewScreenKt {

        // Badge "Reconectado" mostrado dentro de un AnimatedVisibility.
        internal var lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
            Text(
                modifier = Modifier
                    .background(Color(0xCC22C55E), RoundedCornerShape(6.dp))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                text = "✓ Reconectado",
                color = Color.White,
                fontSize = 12.sp
            )
        }
    }
}
