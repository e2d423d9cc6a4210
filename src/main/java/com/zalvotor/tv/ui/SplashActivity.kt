/*
 * Shows the splash composable and, in one coroutine, reads the saved server URL and access token
 * from UserPreferences while a fixed delay runs. When both have finished, it starts the setup, QR
 * login or grid activity with a fade and closes itself.
 */
package com.zalvotor.tv.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.grid.GridActivity
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.setup.SetupActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Cold-start router. Reads the stored server URL and access token, keeps the
 * splash visible for at least MIN_VISIBLE_MS, then routes to the matching
 * screen and finishes.
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val MIN_VISIBLE_MS = 900L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = UserPreferences(this)
        setContent { ZalvotorSplash() }

        // The coroutine is tied to this activity's lifecycle, so if the activity is destroyed
        // before routing, the work is cancelled and no activity is started.
        lifecycleScope.launch {
            // The reads start before the delay so the two overlap. The wait is the longer of the
            // two: reads taking 300 ms give a 900 ms splash, and reads taking 1200 ms give about
            // 1200 ms.
            val target = async {
                val url = prefs.serverUrl.first()
                val token = prefs.accessToken.first()
                // Branch order matters: a blank URL sends the user to setup even when a token is
                // stored.
                when {
                    url.isNullOrBlank() -> SetupActivity::class.java
                    token.isNullOrBlank() -> QrLoginActivity::class.java
                    else -> GridActivity::class.java
                }
            }
            delay(MIN_VISIBLE_MS)
            val dest = target.await()
            startActivity(Intent(this@SplashActivity, dest))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish()
        }
    }
}
