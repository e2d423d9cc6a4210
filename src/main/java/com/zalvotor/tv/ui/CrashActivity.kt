/*
 * Shows a screen after a crash and then restarts the app at SplashActivity. onCreate reads the
 * loop flag from the launching intent and passes it to CrashContent. Without a loop, a loading
 * indicator and a restarting message are shown, and a coroutine moves on after MIN_VISIBLE_MS.
 * With a loop, the screen stays until the user presses the focused retry button. Both paths end in
 * proceedToApp, and the sound player the activity shares with the composable is released in
 * onDestroy.
 */
package com.zalvotor.tv.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentBlueFocus
import com.zalvotor.tv.ui.theme.zalvotorNavy
import com.zalvotor.tv.util.CrashReporter
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown after a crash. Continues to [SplashActivity] on its own unless a crash loop was detected.
 */
class CrashActivity : ComponentActivity() {

    /**
     * Created with the activity and handed to CrashContent for the button's confirm sound;
     * onDestroy releases it, so it must not be used after that.
     */
    private val uiSound = UiSoundEffects()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without the extra reads as false and takes the automatic-restart path.
        val stopped = intent.getBooleanExtra(EXTRA_LOOP_DETECTED, false)
        setContent {
            CrashContent(
                loopDetected = stopped,
                sound = uiSound,
                onContinue = { proceedToApp() }
            )
        }

        // With a loop detected no timer is started, so the retry button is the only way to leave
        // this screen.
        if (!stopped) {
            // Tied to lifecycleScope, so the pending restart is cancelled if the activity is
            // destroyed before the delay ends.
            lifecycleScope.launch {
                delay(MIN_VISIBLE_MS)
                proceedToApp()
            }
        }
    }

    private fun proceedToApp() {
        // Runs on both the timed path and the button path, before the splash screen is started.
        CrashReporter.resetCrashLoop(this)
        startActivity(
            Intent(this, SplashActivity::class.java).apply {
                // CLEAR_TASK with NEW_TASK drops the existing task, so SplashActivity becomes the
                // root of a fresh task rather than stacking on this screen.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        )
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        uiSound.release()
    }

    companion object {
        const val EXTRA_LOOP_DETECTED = "loop_detected"
        /**
         * How long, in milliseconds, the restart message stays visible before the automatic
         * restart.
         */
        private const val MIN_VISIBLE_MS = 1800L
    }
}

@Composable
private fun CrashContent(
    loopDetected: Boolean,
    sound: UiSoundEffects,
    onContinue: () -> Unit
) {
    val requester = remember { FocusRequester() }
    // Keyed on loopDetected, so focus is requested once for a given value, and only when the
    // button is composed. That gives a remote-driven TV screen a focused control to press.
    LaunchedEffect(loopDetected) {
        if (loopDetected) {
            // The button may not be attached yet; ignore focus failures.
            try {
                requester.requestFocus()
            } catch (_: IllegalStateException) {
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(zalvotorNavy),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.zalvotor_logo_lockup_white),
                contentDescription = "Zalvotor",
                modifier = Modifier.height(64.dp),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.height(36.dp))

            // Each branch draws its own layout: the spinner and message for the automatic restart,
            // or the explanation and retry button when a loop was detected.
            if (!loopDetected) {
                BrandLoadingIndicator(Modifier.size(72.dp), true)
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "Algo salió mal — reiniciando…",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
            } else {
                Text(
                    text = "La app se cerró sola varias veces seguidas",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The secondary line uses semi-transparent white and is capped at 460 dp wide, so
                // it wraps under the bold heading.
                Text(
                    text = "Si el problema sigue después de reintentar, contactá a ayuda@proveedor.example",
                    color = Color(0xB3FFFFFF),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.widthIn(max = 460.dp),
                )
                Spacer(modifier = Modifier.height(28.dp))
                // The click plays the confirm sound before continuing. The requester attached here
                // is the one the LaunchedEffect above focuses.
                Button(
                    onClick = {
                        sound.confirm()
                        onContinue()
                    },
                    modifier = Modifier.focusRequester(requester),
                    colors = ButtonDefaults.colors(
                        containerColor = accentBlue,
                        contentColor = Color.White,
                        focusedContainerColor = accentBlueFocus,
                        focusedContentColor = Color.White,
                    )
                ) {
                    Text("Reintentar")
                }
            }
        }
    }
}
