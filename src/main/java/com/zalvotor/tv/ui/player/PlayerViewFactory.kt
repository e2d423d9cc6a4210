package com.zalvotor.tv.ui.player

import android.content.Context
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

/** Factory del PlayerView de Media3 (sin controles propios; controlamos por mando). */
internal object PlayerViewFactory : (Context) -> PlayerView {
    override fun invoke(ctx: Context): PlayerView = PlayerView(ctx).apply {
        useController = false                                  // controles propios (OSD)
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT    // sin deformar las cámaras
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }
}
