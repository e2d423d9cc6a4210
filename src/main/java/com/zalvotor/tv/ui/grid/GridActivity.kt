/*
 * Shows the camera grid on a TV. It feeds GridViewModel's state flows into GridScreen and turns
 * the screen's callbacks into navigation to the player, multiview, settings or login screens.
 * prefs must be set in onCreate before anything reads viewModel, because the view model's factory
 * needs it. Polling follows the activity's pause and resume. The connectivity listener registered
 * in onCreate is removed in onDestroy, together with the sound effects.
 */
package com.zalvotor.tv.ui.grid

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.receivers.ConnectivityMonitor
import com.zalvotor.tv.ui.login.QrLoginActivity
import com.zalvotor.tv.ui.multiview.MultiviewActivity
import com.zalvotor.tv.ui.player.PlayerActivity
import com.zalvotor.tv.ui.settings.SettingsActivity
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class GridActivity : ComponentActivity() {

    /**
     * The factory lambda runs only when viewModel is first read. Because prefs is lateinit, any
     * read of viewModel before onCreate assigns prefs would throw.
     */
    private val viewModel: GridViewModel by viewModels {
        GridViewModelFactory(prefs)
    }
    private lateinit var prefs: UserPreferences
    private val uiSound = UiSoundEffects()

    /**
     * Forwards connectivity changes to the view model. Its first call can create the view model,
     * which is fine once prefs is set.
     */
    private val networkListener = object : ConnectivityMonitor.Listener {
        override fun onNetworkAvailable() { viewModel.onNetworkAvailable() }
        override fun onNetworkLost() { viewModel.onNetworkLost() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = UserPreferences(this)

        // Reads the sound setting once with first(), so later changes to the preference do not
        // reach this activity while it is alive.
        lifecycleScope.launch {
            val enabled = prefs.uiSoundEnabled.first()
            uiSound.feedbackEnabled = enabled
        }

        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            val userProfile by viewModel.userProfile.collectAsStateWithLifecycle()
            val authToken by viewModel.authToken.collectAsStateWithLifecycle()
            val serverUrl by viewModel.serverUrl.collectAsStateWithLifecycle()
            val updateAvailable by viewModel.updateAvailable.collectAsStateWithLifecycle()
            val refreshFlash by viewModel.refreshFlash.collectAsStateWithLifecycle()
            val lastPlayedCameraId by viewModel.lastCameraId.collectAsStateWithLifecycle()

            // Check if we should logout
            val shouldLogout = (uiState as? GridUiState.Error)?.message == "LOGOUT"

            // Keyed on shouldLogout, so the effect restarts only when the flag changes and logout
            // runs once each time it becomes true.
            LaunchedEffect(shouldLogout) {
                if (shouldLogout) {
                    logout()
                }
            }

            // The grid is not drawn while the logout is in progress.
            if (!shouldLogout) {
                // A null profile counts as an active plan. Multiview offers 1x2 and 2x2 when the
                // profile or its layout list is null, and it starts with every camera selected.
                GridScreen(
                    uiState = uiState,
                    token = authToken,
                    serverUrl = serverUrl,
                    isUpdateAvailable = updateAvailable,
                    showRefreshFlash = refreshFlash,
                    planActive = userProfile?.planActive != false,
                    planStatusMessage = userProfile?.planStatusMessage,
                    lastCameraId = lastPlayedCameraId,
                    uiSound = uiSound,
                    onCameraClick = { camera -> openPlayer(camera) },
                    onRefresh = { viewModel.loadCameras(manual = true) },
                    onLogout = { logout() },
                    onOpenMultiview = {
                        val cams = viewModel.allCameras
                        MultiviewActivity.start(
                            context = this,
                            allCameras = cams,
                            selectedCameras = cams,
                            allowedLayouts = userProfile?.multiviewLayouts ?: listOf("1x2", "2x2")
                        )
                    },
                    onOpenSettings = { startActivity(Intent(this, SettingsActivity::class.java)) },
                    onToggleFavorite = { camera -> viewModel.toggleFavorite(camera) }
                )
            }
        }

        // Registered after the UI is set up and paired with unregister in onDestroy.
        ConnectivityMonitor.register(networkListener)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pausePolling()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumePolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        ConnectivityMonitor.unregister(networkListener)
        uiSound.release()
    }

    /**
     * The camera lists are passed as parallel arrays, so index i in the ids, names and snapshot
     * URLs all describe the same camera. A missing snapshot URL becomes an empty string to keep
     * the lengths equal; three cameras give three entries in each array.
     */
    fun openPlayer(camera: Camera) {
        val cameras = viewModel.allCameras
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("camera_id", camera.id)
            putExtra("camera_name", camera.name)
            // Pass all camera IDs, names, and snapshot URLs
            putExtra("camera_ids", cameras.map { it.id }.toIntArray())
            putExtra("camera_names", cameras.map { it.name }.toTypedArray())
            putExtra("camera_snapshot_urls", cameras.map { it.snapshotUrl ?: "" }.toTypedArray())
        }
        startActivity(intent)
    }

    /**
     * Starts login and then calls finishAffinity, which finishes this task's activities so Back
     * cannot return to the grid.
     */
    fun logout() {
        viewModel.logout()
        val intent = Intent(this, QrLoginActivity::class.java)
        startActivity(intent)
        finishAffinity()
    }

    /**
     * The Menu key refreshes only on ACTION_DOWN and consumes that event. The matching key-up
     * takes the default path, so one press gives one manual refresh.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return when (event.keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    viewModel.loadCameras(manual = true)
                    true
                } else {
                    super.dispatchKeyEvent(event)
                }
            }
            else -> super.dispatchKeyEvent(event)
        }
    }
}
