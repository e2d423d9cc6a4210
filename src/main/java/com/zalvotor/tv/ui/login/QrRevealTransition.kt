/*
 * Content transform for an AnimatedContent keyed on a Boolean. The incoming content fades in while
 * growing from 92% scale over 280 ms. The outgoing content fades out faster, in 160 ms. The target
 * state itself is never consulted.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object QrRevealTransition :
    (AnimatedContentTransitionScope<Boolean>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform =
        (fadeIn(tween(280)) + scaleIn(tween(280), initialScale = 0.92f)) togetherWith
            fadeOut(tween(160))
}
