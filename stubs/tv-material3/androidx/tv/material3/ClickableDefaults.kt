// Stand-in for androidx.tv:tv-material (not served by any registry here): ButtonDefaults and
// ClickableSurfaceDefaults, each giving the unfocused/focused pair that Button and Surface
// switch between when focus moves.
package androidx.tv.material3

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * These classes hold the unfocused and focused values that Button and Surface switch between.
 * Unlike tv-material3, colors() takes no pressed or disabled colours and has no defaults, and
 * scale() fixes the unfocused scale at 1f.
 */
@Immutable
class ClickableColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
)

@Immutable
class ClickableShape(val shape: Shape)

@Immutable
class ClickableScale(val scale: Float, val focusedScale: Float)

@Immutable
class ClickableBorder(val border: Border?, val focusedBorder: Border?)

@Immutable
class ClickableGlow(val glow: Glow?, val focusedGlow: Glow?)

object ButtonDefaults {
    internal val DefaultShape = ClickableShape(RoundedCornerShape(8.dp))
    internal val DefaultScale = ClickableScale(scale = 1f, focusedScale = 1.05f)
    internal val NoBorder = ClickableBorder(null, null)
    internal val DefaultContentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    fun colors(
        containerColor: Color,
        contentColor: Color,
        focusedContainerColor: Color,
        focusedContentColor: Color,
    ) = ClickableColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun shape(shape: Shape) = ClickableShape(shape)

    fun scale(focusedScale: Float) = ClickableScale(scale = 1f, focusedScale = focusedScale)

    /** The same border focused and unfocused. */
    fun border(border: Border) = ClickableBorder(border, border)
}

object ClickableSurfaceDefaults {
    internal val NoGlow = ClickableGlow(null, null)

    fun colors(
        containerColor: Color,
        contentColor: Color,
        focusedContainerColor: Color,
        focusedContentColor: Color,
    ) = ClickableColors(containerColor, contentColor, focusedContainerColor, focusedContentColor)

    fun shape(shape: Shape) = ClickableShape(shape)

    fun scale(focusedScale: Float) = ClickableScale(scale = 1f, focusedScale = focusedScale)

    fun border(border: Border, focusedBorder: Border) = ClickableBorder(border, focusedBorder)

    fun glow(glow: Glow, focusedGlow: Glow) = ClickableGlow(glow, focusedGlow)
}
