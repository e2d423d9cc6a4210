/*
 * Plays the confirm sound, if sound is non-null, before calling the refresh callback.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.util.UiSoundEffects

internal class ConfirmRefreshFromMenu(
	private val sound: UiSoundEffects?,
	private val onRefresh: () -> Unit,
): () -> Unit {
    override fun invoke() {
        sound?.confirm()
        onRefresh()
    }
}
