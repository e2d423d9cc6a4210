package com.zalvotor.tv.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.zalvotor.tv.util.CrashReporter
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown after a crash. Continues to [SplashActivity] on its own unless a crash loop was detected.
 */
class CrashActivity : ComponentActivity() {

    private val uiSound = UiSoundEffects()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stopped = intent.getBooleanExtra(EXTRA_LOOP_DETECTED, false)
        setContent {
            CrashContent(
                loopDetected = stopped,
                uiSound = uiSound,
                onContinue = { proceedToApp() }
            )
        }

        if (!stopped) {
            lifecycleScope.launch {
                delay(MIN_VISIBLE_MS)
                proceedToApp()
            }
        }
    }

    private fun proceedToApp() {
        CrashReporter.resetCrashLoop(this)
        startActivity(
            Intent(this, SplashActivity::class.java).apply {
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
        private const val MIN_VISIBLE_MS = 1800L
    }
}
