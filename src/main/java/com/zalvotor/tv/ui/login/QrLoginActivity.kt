/*
 * Shows the sign-in screen in either QR or manual email mode and opens the grid screen once the
 * view model reports a verified session. The view model is built from UserPreferences, which
 * onCreate assigns before setContent first reads viewModel. Mode is local Compose state that stays
 * null until the last-used email is known, and each later change to it pauses or resumes the view
 * model's QR flow.
 */
package com.zalvotor.tv.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.ui.grid.GridActivity

class QrLoginActivity : ComponentActivity() {
    private lateinit var prefs: UserPreferences
    /**
     * viewModels creates the view model on first access, so prefs must be assigned before then or
     * the lateinit read throws.
     */
    private val viewModel: QrLoginViewModel by viewModels {
        QrLoginViewModelFactory(prefs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = UserPreferences(this)

        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            var mode by remember { mutableStateOf<AuthMode?>(null) }
            
            val isFirstComposition = remember { mutableStateOf(true) }

            // Keyed on hasResolvedLastEmail, so this runs again when that flag turns true. The
            // null check means mode is picked only once, e.g. a saved email gives MANUAL.
            LaunchedEffect(uiState.hasResolvedLastEmail) {
                if (mode == null && uiState.hasResolvedLastEmail) {
                    mode = if (uiState.lastEmail.isNotBlank()) AuthMode.MANUAL else AuthMode.QR
                }
            }

            LaunchedEffect(uiState.sessionVerified) {
                if (uiState.sessionVerified) {
                    startActivity(Intent(this@QrLoginActivity, GridActivity::class.java))
                    // finishAffinity also closes activities below this one in the task, so Back
                    // from the grid does not return to login.
                    finishAffinity()
                }
            }

            // In manual mode, Back returns to QR instead of leaving; in QR mode the default Back
            // handling applies.
            BackHandler(enabled = mode == AuthMode.MANUAL) {
                mode = AuthMode.QR
            }

            LaunchedEffect(mode) {
                val currentMode = mode ?: return@LaunchedEffect
                // On the initial mode only pause the QR flow; it is not resumed here
                if (isFirstComposition.value) {
                    isFirstComposition.value = false
                    if (currentMode == AuthMode.MANUAL) {
                        viewModel.pauseQrFlow()
                    }
                    return@LaunchedEffect
                }

                // After the first mode, choosing MANUAL pauses the QR flow and choosing QR resumes
                // it.
                if (currentMode == AuthMode.MANUAL) {
                    viewModel.pauseQrFlow()
                } else {
                    viewModel.resumeQrFlow()
                }
            }

            // The null check lets the call below use mode!!.
            if (!uiState.sessionVerified && mode != null) {
                AuthScreen(
                    mode = mode!!,
                    onModeChange = { mode = it },
                    bitmap = uiState.qrBitmap,
                    qrStatusText = uiState.statusText,
                    qrTimerText = uiState.timerText,
                    qrShowRefresh = uiState.showRefreshButton,
                    qrIsLoading = uiState.isLoading,
                    onGenerateQr = { viewModel.generateQr() },
                    manualIsLoading = uiState.manualIsLoading,
                    manualErrorText = uiState.manualErrorText,
                    initialEmail = uiState.lastEmail,
                    onManualSubmit = { email, password -> viewModel.manualLogin(email, password) }
                )
            }
        }
    }
}
