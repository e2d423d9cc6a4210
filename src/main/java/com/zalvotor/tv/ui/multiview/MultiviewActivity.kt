/*
 * Runs a wall of camera cells, each played by its own muted ExoPlayer held in state maps keyed by
 * camera id. While the activity is started, the view model's state is collected into a
 * CellStateCollector, and ensurePlayer creates a cell's player or reloads it when its URL changes.
 * A player error records a reason and schedules a ScheduledCellRetry. The first frame rendered
 * after that counts as a recovery, which is shown briefly through RecoveredBadgeTimeout. Stopping
 * the activity or opening a camera full screen releases every player and sets playerSyncSuspended,
 * and onStart clears the flag again.
 */
package com.zalvotor.tv.ui.multiview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.OptIn
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import com.google.gson.Gson
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.receivers.ConnectivityMonitor
import com.zalvotor.tv.ui.player.PlayerActivity
import com.zalvotor.tv.ui.player.playHls
import com.zalvotor.tv.util.MultiviewBufferProfile
import com.zalvotor.tv.util.PlaybackErrorClassifier
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@OptIn(UnstableApi::class)
class MultiviewActivity : ComponentActivity() {

    // The factory reads the lateinit prefs, so the view model is first touched after onCreate sets it.
    internal val viewModel: MultiviewViewModel by viewModels {
        // Extras missing from the intent become empty lists.
        MultiviewViewModelFactory(
            prefs,
            camerasExtra(EXTRA_ALL_CAMERAS),
            intent.getStringArrayListExtra(EXTRA_ALLOWED_LAYOUTS).orEmpty(),
            camerasExtra(EXTRA_SELECTED_CAMERAS),
        )
    }
    /**
     * Assigned first thing in onCreate. Because it is lateinit, any read before that throws.
     */
    internal lateinit var prefs: UserPreferences
    private val uiSound = UiSoundEffects()

    // Per-camera player state, keyed by camera id; the state maps and lists recompose the screen.
    internal val players = mutableStateMapOf<Int, ExoPlayer>()
    /**
     * Set true on STATE_READY, and set false whenever the stream is reloaded or fails.
     */
    internal val playerReady = mutableStateMapOf<Int, Boolean>()
    /**
     * Holds the cameras that are waiting on or running a retry. The first rendered frame removes
     * them.
     */
    internal val retryingIds = mutableStateListOf<Int>()
    /**
     * Holds a camera for 1.6 s after it recovers.
     */
    internal val recoveredIds = mutableStateListOf<Int>()
    /**
     * Set on each error and removed on recovery. releasePlayers does not clear it, nor
     * restartCounts or recoveredIds.
     */
    internal val cellErrorReasons = mutableStateMapOf<Int, String>()
    /**
     * Counts recoveries per camera: a second recovery moves the count from 1 to 2. The count
     * survives releasePlayers.
     */
    internal val restartCounts = mutableStateMapOf<Int, Int>()
    /**
     * Holds at most one job per camera, because scheduling a new retry cancels the old one.
     */
    internal val retryJobs = mutableMapOf<Int, Job>()
    /**
     * The error count passed to the backoff. Only a recovery or releasePlayers resets it, so
     * repeated failures pass rising attempt numbers.
     */
    internal val retryAttempts = mutableMapOf<Int, Int>()
    /**
     * The URL each player last loaded. ensurePlayer skips a URL equal to it, and a retry falls
     * back to it.
     */
    internal val lastUrls = mutableMapOf<Int, String>()
    /**
     * These jobs are cancelled and cleared together in releasePlayers.
     */
    internal val creationJobs = mutableMapOf<Int, Job>()

    /** True while the players are released (stopped or full screen), so the collector creates none. */
    internal var playerSyncSuspended = false

    /**
     * Forwards connectivity changes to the view model. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private val networkListener = object : ConnectivityMonitor.Listener {
        override fun onNetworkAvailable() { viewModel.onNetworkAvailable() }
        override fun onNetworkLost() { viewModel.onNetworkLost() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any use of viewModel, whose factory reads prefs. Both setContent and
        // the collector below use viewModel.
        prefs = UserPreferences(this)

        // Both settings are read once, so a later change to either is not seen by this activity.
        lifecycleScope.launch {
            uiSound.feedbackEnabled = prefs.uiSoundEnabled.first()
            uiSound.alertsEnabled = prefs.soundAlertsEnabled.first()
        }

        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            MultiviewScreen(
                uiState = uiState,
                players = players,
                playerReady = playerReady,
                retryingIds = retryingIds,
                recoveredIds = recoveredIds,
                restartCounts = restartCounts,
                cellErrorReasons = cellErrorReasons,
                viewModel = viewModel,
                sound = uiSound,
                onFullscreen = FullscreenCellAction(this),
                onBack = MultiviewBackAction(this),
            )
        }

        // Collection restarts with every start, so released players are created again on return.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(CellStateCollector(this@MultiviewActivity))
            }
        }

        ConnectivityMonitor.register(networkListener)
    }

    override fun onStart() {
        // Cleared before super.onStart moves the lifecycle to STARTED and restarts the collector,
        // so the collector never sees the flag still set from the last stop.
        playerSyncSuspended = false
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The heartbeat runs only while the activity is resumed, and onPause pauses it.
        viewModel.resumeHeartbeat()
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseHeartbeat()
    }

    override fun onStop() {
        super.onStop()
        // Frees every player whenever the wall stops being visible.
        releasePlayers()
    }

    override fun onDestroy() {
        super.onDestroy()
        ConnectivityMonitor.unregister(networkListener)
        uiSound.release()
    }

    /**
     * A missing extra is parsed as "[]", which gives an empty list.
     */
    private fun camerasExtra(name: String): List<Camera> =
        Gson().fromJson(intent.getStringExtra(name) ?: "[]", Array<Camera>::class.java).toList()

    /** Creates the cell's player if it has none, or reloads it when the stream URL changed. */
    internal fun ensurePlayer(camId: Int, url: String, token: String, cellCount: Int) {
        val existing = players[camId]
        // Same camera with the same URL means nothing to do, so repeated state emissions do not
        // restart playback.
        if (existing != null && lastUrls[camId] == url) return
        lastUrls[camId] = url
        // cellCount only sizes the buffers of a newly created player. An existing player keeps the
        // profile it was built with.
        val player = existing ?: createPlayer(camId, cellCount).also { players[camId] = it }
        if (existing != null) {
            // A reused player is marked not ready and stopped before the new stream loads.
            playerReady[camId] = false
            existing.stop()
        }
        loadStreamInPlayer(player, url, token)
    }

    private fun createPlayer(camId: Int, cellCount: Int): ExoPlayer {
        // Buffer durations come from a profile chosen by how many cells share the screen.
        val buffer = MultiviewBufferProfile.forCellCount(cellCount)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                buffer.minBufferMs,
                buffer.maxBufferMs,
                buffer.bufferForPlaybackMs,
                buffer.bufferForPlaybackAfterRebufferMs,
            )
            .build()
        val player = ExoPlayer.Builder(this).setLoadControl(loadControl).build()
        // Wall cells are always muted.
        player.volume = 0f
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) playerReady[camId] = true
            }

            override fun onRenderedFirstFrame() {
                // remove returns false when the camera was not retrying, so an ordinary first
                // frame changes nothing. Only the first frame after an error counts as a recovery.
                if (!retryingIds.remove(camId)) return
                retryAttempts.remove(camId)
                retryJobs.remove(camId)
                cellErrorReasons.remove(camId)
                recoveredIds.add(camId)
                restartCounts[camId] = (restartCounts[camId] ?: 0) + 1
                // Removes the camera from recoveredIds after 1.6 s.
                lifecycleScope.launch(block = RecoveredBadgeTimeout(this@MultiviewActivity, camId))
            }

            override fun onPlayerError(error: PlaybackException) {
                // A cell that was playing has dropped: the alert sounds once, not on every retry.
                if (camId !in retryingIds) uiSound.alert()
                // Every error, including one during a retry, refreshes the reason and schedules
                // another attempt.
                cellErrorReasons[camId] = PlaybackErrorClassifier.describe(error)
                playerReady[camId] = false
                scheduleCellRetry(camId)
            }
        })
        return player
    }

    /** HLS with the stored token in the Authorization header, as the player plays it. */
    internal fun loadStreamInPlayer(player: ExoPlayer, url: String, token: String) = player.playHls(url, token)

    private fun scheduleCellRetry(camId: Int) {
        // The attempt passed on is the count before this error, so the first error waits for
        // attempt 0 and the next for attempt 1.
        val attempt = retryAttempts[camId] ?: 0
        retryAttempts[camId] = attempt + 1
        if (camId !in retryingIds) retryingIds.add(camId)
        // Cancels any pending retry so that only the newest one runs.
        retryJobs.remove(camId)?.cancel()
        retryJobs[camId] = lifecycleScope.launch(block = ScheduledCellRetry(attempt, this, camId))
    }

    private fun releasePlayers() {
        // Set first, so the collector creates no player while the players are being torn down.
        playerSyncSuspended = true
        creationJobs.values.forEach { it.cancel() }
        creationJobs.clear()
        retryJobs.values.forEach { it.cancel() }
        retryJobs.clear()
        retryAttempts.clear()
        retryingIds.clear()
        playerReady.clear()
        // With both lastUrls and players cleared, ensurePlayer treats every camera as new after
        // the next start.
        lastUrls.clear()
        players.values.forEach { it.release() }
        players.clear()
    }

    /** Opens the cell's camera full screen; the wall's players are released meanwhile. */
    internal fun openPlayer(camera: Camera, cameras: List<Camera>) {
        // Frees the wall's players before the full-screen player starts. onStop calls
        // releasePlayers again and finds the maps already empty.
        releasePlayers()
        val intent = Intent(this, PlayerActivity::class.java).apply {
            putExtra("camera_id", camera.id)
            putExtra("camera_name", camera.name)
            putExtra("camera_ids", cameras.map { it.id }.toIntArray())
            putExtra("camera_names", cameras.map { it.name }.toTypedArray())
            // A missing snapshot URL becomes an empty string, keeping this array the same length
            // and order as the ids and names.
            putExtra("camera_snapshot_urls", cameras.map { it.snapshotUrl ?: "" }.toTypedArray())
        }
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_ALL_CAMERAS = "all_cameras"
        private const val EXTRA_SELECTED_CAMERAS = "selected_cameras"
        private const val EXTRA_ALLOWED_LAYOUTS = "allowed_layouts"

        /**
         * Layouts travel as a string list. The cameras are serialised with Gson and read back by
         * camerasExtra.
         */
        fun start(context: Context, allCameras: List<Camera>, selectedCameras: List<Camera>, allowedLayouts: List<String>) {
            val gson = Gson()
            // Camera is not Parcelable: the lists travel as JSON.
            val intent = Intent(context, MultiviewActivity::class.java).apply {
                putExtra(EXTRA_ALL_CAMERAS, gson.toJson(allCameras))
                putExtra(EXTRA_SELECTED_CAMERAS, gson.toJson(selectedCameras))
                putStringArrayListExtra(EXTRA_ALLOWED_LAYOUTS, ArrayList(allowedLayouts))
            }
            context.startActivity(intent)
        }
    }
}
