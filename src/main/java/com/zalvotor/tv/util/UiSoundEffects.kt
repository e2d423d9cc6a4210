/*
 * Plays short notification-stream tones for UI feedback and alerts, each kind with its own lazily
 * created ToneGenerator at a different volume. Separate flags mute feedback and alerts
 * independently. Calling release frees both generators, and the next tone recreates them.
 * Exceptions from creating or playing a tone are swallowed.
 */
package com.zalvotor.tv.util

import android.media.AudioManager
import android.media.ToneGenerator

class UiSoundEffects {

    private var feedbackGenerator: ToneGenerator? = null
    private var alertGenerator: ToneGenerator? = null

    var feedbackEnabled = true
    var alertsEnabled = true

    private fun playFeedback(toneType: Int, durationMs: Int) {
        if (!feedbackEnabled) return
        try {
            // Creates the generator on first use and caches it, so later ticks and confirms reuse
            // it.
            var generator = feedbackGenerator
            if (generator == null) {
                generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 42).also {
                    feedbackGenerator = it
                }
            }
            generator.startTone(toneType, durationMs)
        } catch (_: Exception) {
        }
    }

    fun tick() {
        playFeedback(ToneGenerator.TONE_PROP_BEEP, 25)
    }

    fun confirm() {
        playFeedback(ToneGenerator.TONE_PROP_ACK, 65)
    }

    fun alert() {
        if (!alertsEnabled) return
        try {
            var generator = alertGenerator
            if (generator == null) {
                generator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 70).also {
                    alertGenerator = it
                }
            }
            generator.startTone(ToneGenerator.TONE_PROP_NACK, 250)
        } catch (_: Exception) {
        }
    }

    fun release() {
        feedbackGenerator?.release()
        feedbackGenerator = null
        alertGenerator?.release()
        alertGenerator = null
    }
}
