/*
 * Draws a spinning arc with a navy-red-navy gradient in a Canvas and can overlay the logo, which
 * pulses in size and opacity. Both motions are floats from one infinite transition. A private
 * helper builds each float by wrapping animateFloat in an infiniteRepeatable tween.
 */
package com.zalvotor.tv.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.theme.accentRed
import com.zalvotor.tv.ui.theme.zalvotorNavy
import kotlin.ranges.coerceIn

/** ZalvoTor brand loader: a two-tone conic arc around the logo mark. */
@Composable
fun BrandLoadingIndicator(
    modifier: Modifier = Modifier.size(140.dp),
    dark: Boolean = false,
    showMark: Boolean = true,
) {
    val t = rememberInfiniteTransition(label = "brand-loading")
    // Goes from 0 to 360 linearly every 1400 ms and restarts. Since 0° and 360° look the same, the
    // restart shows no jump.
    val sweep by t.animateFloatAsStateCompat(360f, durationMillis = 1400, easing = LinearEasing)
    // Arguments are target then initial, so this runs from 0.9 to 1 and back again. Each direction
    // takes 900 ms.
    val pulse by t.animateFloatAsStateCompat(1f, 0.9f, 900, FastOutSlowInEasing, reverse = true)

    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // The stroke is 6% of the shorter side, for example 8.4 dp in the default 140 dp box.
            val stroke = size.minDimension * 0.06f
            // Rotating the drawing around the centre turns the gradient along with the arc, so the
            // colours stay fixed on the arc as it spins.
            rotate(sweep, pivot = center) {
                // A 300° arc leaves a 60° gap that makes the spin visible.
                drawArc(
                    brush = Brush.sweepGradient(listOf(zalvotorNavy, accentRed, zalvotorNavy)),
                    startAngle = 0f,
                    sweepAngle = 300f,
                    useCenter = false,
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }
        }
        if (showMark) {
            // The logo fills 52% of the box and is scaled by pulse. Its alpha maps pulse 0.9..1 to
            // 0.75..1; for example, pulse 0.95 gives 0.5, which gives 0.875.
            Image(
                painter = painterResource(
                    if (dark) R.drawable.zalvotor_icon_white else R.drawable.zalvotor_icon_color
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(0.52f).scale(pulse).alpha(0.75f + ((pulse - 0.9f) / 0.1f).coerceIn(0f, 1f) * 0.25f),
                contentScale = androidx.compose.ui.layout.ContentScale.Fit,
            )
        }
    }
}

/**
 * Picks Reverse or Restart from the reverse flag, and initial defaults to 0. Every value it
 * creates shares the same label.
 */
@Composable
private fun InfiniteTransition.animateFloatAsStateCompat(
    target: Float,
    initial: Float = 0f,
    durationMillis: Int,
    easing: androidx.compose.animation.core.Easing,
    reverse: Boolean = false,
) = animateFloat(
    initialValue = initial,
    targetValue = target,
    animationSpec = infiniteRepeatable(
        animation = androidx.compose.animation.core.tween(durationMillis, easing = easing),
        repeatMode = if (reverse) androidx.compose.animation.core.RepeatMode.Reverse
        else androidx.compose.animation.core.RepeatMode.Restart,
    ),
    label = "brand-loading-value",
)
