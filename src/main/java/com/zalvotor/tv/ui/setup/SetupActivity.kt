/*
 * Shows the setup screen and, on connect, stores the entered server URL, then opens QR login and
 * closes itself.
 */
package com.zalvotor.tv.ui.setup

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.login.QrLoginActivity
import kotlinx.coroutines.launch

class SetupActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SetupScreen(onConnect = { url -> saveAndProceed(url) })
        }
    }

    fun saveAndProceed(url: String) {
        lifecycleScope.launch {
            // Navigation runs after this save returns, so QR login starts only once the server is
            // stored.
            UserPreferences(this@SetupActivity).saveServer(url)
            startActivity(Intent(this@SetupActivity, QrLoginActivity::class.java))
            // Removes setup from the back stack, so Back from QR login does not return here.
            finish()
        }
    }
}
