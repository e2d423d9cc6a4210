/*
 * Wraps a no-argument callback: plays the confirm sound unless sound is null, then calls it.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.util.UiSoundEffects

internal class ConfirmMultiviewClick(
	private val sound: UiSoundEffects?,
	private val onMultiviewClick: () -> Unit,
): () -> Unit {
    override fun invoke() {
        sound?.confirm()
        onMultiviewClick()
    }
}
