// Stand-in for androidx.tv:tv-material (not served by any registry here): Button and the
// clickable Surface, built on Compose foundation. Focus (D-pad) switches their colours, scale,
// border and glow; OK / Enter clicks them through Modifier.clickable.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Button and Surface both hand their parameters to FocusableContainer, which reads focus from the
 * interaction source and picks the unfocused or focused value of each pair. Unlike tv-material3,
 * this stub has no enabled or onLongClick parameters and requires colors instead of giving
 * defaults.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    colors: ClickableColors,
    modifier: Modifier = Modifier,
    shape: ClickableShape = ButtonDefaults.DefaultShape,
    scale: ClickableScale = ButtonDefaults.DefaultScale,
    border: ClickableBorder = ButtonDefaults.NoBorder,
    contentPadding: PaddingValues = ButtonDefaults.DefaultContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    FocusableContainer(onClick, modifier, colors, shape, scale, border, ClickableSurfaceDefaults.NoGlow, null) {
        Row(
            modifier = Modifier.padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

@Composable
fun Surface(
    onClick: () -> Unit,
    colors: ClickableColors,
    modifier: Modifier = Modifier,
    shape: ClickableShape = ButtonDefaults.DefaultShape,
    scale: ClickableScale = ButtonDefaults.DefaultScale,
    border: ClickableBorder = ButtonDefaults.NoBorder,
    glow: ClickableGlow = ClickableSurfaceDefaults.NoGlow,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    FocusableContainer(onClick, modifier, colors, shape, scale, border, glow, interactionSource) {
        Box(content = content)
    }
}

/**
 * The focusable, clickable box behind Button and Surface: clickable() makes it a focus target
 * outside touch mode (a TV, D-pad input) and clicks it on OK / Enter; its focus, read from the
 * interaction source, picks the focused or unfocused colours, scale, border and glow.
 */
@Composable
private fun FocusableContainer(
    onClick: () -> Unit,
    modifier: Modifier,
    colors: ClickableColors,
    shape: ClickableShape,
    scale: ClickableScale,
    border: ClickableBorder,
    glow: ClickableGlow,
    interactionSource: MutableInteractionSource?,
    content: @Composable () -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val s = shape.shape
    // Only focus is read here. tv-material3 also changes scale, colours and border while pressed
    // or disabled, and this stub never does.
    val factor = if (focused) scale.focusedScale else scale.scale
    val currentBorder = if (focused) border.focusedBorder else border.border
    val currentGlow = if (focused) glow.focusedGlow else glow.glow
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = factor; scaleY = factor }
            .then(
                if (currentGlow != null) {
                    Modifier.shadow(
                        elevation = currentGlow.elevation,
                        shape = s,
                        ambientColor = currentGlow.elevationColor,
                        spotColor = currentGlow.elevationColor,
                    )
                } else Modifier
            )
            .clip(s)
            .background(if (focused) colors.focusedContainerColor else colors.containerColor, s)
            .then(
                if (currentBorder != null) {
                    Modifier.border(currentBorder.border, currentBorder.shape ?: s)
                } else Modifier
            )
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(
            LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor,
        ) {
            content()
        }
    }
}
