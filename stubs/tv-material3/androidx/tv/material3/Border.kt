// Stand-in for androidx.tv:tv-material (not served by any registry here): the Border and Glow
// values that ButtonDefaults.border and ClickableSurfaceDefaults.border/glow take.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/** A stroke drawn around a Button/Surface; with no shape it follows the component's shape. */
@Immutable
class Border(val border: BorderStroke, val shape: Shape? = null)

/** A coloured shadow under a Surface. */
@Immutable
class Glow(val elevationColor: Color, val elevation: Dp)
