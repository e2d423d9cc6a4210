/*
 * Update callback that sets the view's player to the given one. A null player detaches the view.
 */
package com.zalvotor.tv.ui.player

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/** Asigna el ExoPlayer al PlayerView. */
internal class AttachExoPlayer(
    private val exoPlayer: ExoPlayer?
) : (PlayerView) -> Unit {
    override fun invoke(view: PlayerView) { view.player = exoPlayer }
}
