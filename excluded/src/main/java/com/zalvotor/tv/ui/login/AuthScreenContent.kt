/*
 * Renders the login screen body: a logo above a scrollable area that animates between a QR sign-in
 * panel and an email form, depending on mode. All state and callbacks are fixed constructor
 * values, so a new instance is needed whenever any of them changes. The available height from the
 * caller's BoxWithConstraintsScope sizes the logo and both panels through one loginDimens result.
 * Each panel requests the other mode through onModeChange, and the switch only appears once the
 * caller passes the new mode back in.
 */
package com.zalvotor.tv.ui.login

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.zalvotor.tv.R

private class AuthScreenContent(
    private val mode: AuthMode,
    private val qrBitmap: Bitmap?,
    private val qrStatusText: String,
    private val qrTimerText: String,
    private val qrShowRefresh: Boolean,
    private val qrIsLoading: Boolean,
    private val onGenerateQr: () -> Unit,
    private val onModeChange: (AuthMode) -> Unit,
    private val qrOptionFocusRequester: FocusRequester,
    private val manualIsLoading: Boolean,
    private val manualErrorText: String?,
    private val initialEmail: String,
    private val onManualSubmit: (String, String) -> Unit,
) {
    /**
     * Takes the scope as a parameter rather than a receiver, so it must be called from inside a
     * BoxWithConstraints block by passing that block's scope.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Computed once per composition and handed to the logo and both panels, so they all scale
        // from the same height.
        val dimens = loginDimens(maxHeight = boxScope.maxHeight)
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
        ) {
            // Height is applied before padding, so the bottom padding falls inside logoHeight and
            // shrinks the drawn image rather than adding space below it; Fit keeps the logo's
            // aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.zalvotor_logo_lockup_color),
                contentDescription = "Lumacast — Streaming for CCTV",
                modifier =
                    Modifier
                        .height(dimens.logoHeight)
                        .padding(bottom = dimens.logoBottomPadding),
                contentScale = ContentScale.Fit,
            )
            // weight(1f) gives this column all height left under the logo, and verticalScroll lets
            // a panel taller than that be scrolled instead of clipped.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Enter and exit start together: the new panel fades in and grows from 96% over
                // 260 ms, while the old one fades and shrinks to 96% in 160 ms, so it is gone
                // before the new one settles.
                AnimatedContent(
                    targetState = mode,
                    modifier = Modifier.fillMaxWidth(),
                    transitionSpec = {
                        (
                            fadeIn(animationSpec = tween(durationMillis = 260)) +
                                scaleIn(
                                    animationSpec = tween(durationMillis = 260),
                                    initialScale = 0.96f,
                                )
                        ) togetherWith (
                            fadeOut(animationSpec = tween(durationMillis = 160)) +
                                scaleOut(
                                    animationSpec = tween(durationMillis = 160),
                                    targetScale = 0.96f,
                                )
                        )
                    },
                    label = "auth-mode-content",
                ) { targetMode ->
                    when (targetMode) {
                        // The email option asks for MANUAL mode, and the caller's focus requester
                        // is handed to this panel.
                        AuthMode.QR ->
                            AuthOptionsWithQr(
                                qrBitmap = qrBitmap,
                                qrStatusText = qrStatusText,
                                qrTimerText = qrTimerText,
                                qrShowRefresh = qrShowRefresh,
                                qrIsLoading = qrIsLoading,
                                onGenerateQr = onGenerateQr,
                                dimens = dimens,
                                onUseEmail = { onModeChange(AuthMode.MANUAL) },
                                qrOptionFocusRequester = qrOptionFocusRequester,
                            )
                        // Prefilled with initialEmail; the back option asks for QR mode, and any
                        // other mode renders nothing.
                        AuthMode.MANUAL ->
                            LoginFormPanel(
                                isLoading = manualIsLoading,
                                errorText = manualErrorText,
                                initialEmail = initialEmail,
                                onSubmit = onManualSubmit,
                                dimens = dimens,
                                showBackToQr = true,
                                onBackToQr = { onModeChange(AuthMode.QR) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        else -> Unit
                    }
                }
            }
        }
    }
}
