/*
 * Plays one camera full screen with a single ExoPlayer created in onCreate. The player's state,
 * errors and video size reach PlayerViewModel through playerListener. The composition follows the
 * view model's state: it restarts HLS playback when the URL, token or reload counter changes, sets
 * the volume from the mute flag, finishes when asked, and gives PlayerScreen callback objects that
 * call back into the view model. The player plays only while the activity is started, finish tells
 * the server to stop the stream, and onDestroy releases the player. playHls at the end is also
 * used by the Multiview cells.
 */
package com.zalvotor.tv.ui.player

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.OptIn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import com.zalvotor.tv.data.api.ApiClient
import com.zalvotor.tv.data.prefs.UserPreferences
import com.zalvotor.tv.receivers.ConnectivityMonitor
import com.zalvotor.tv.util.PlaybackErrorClassifier
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@OptIn(UnstableApi::class)
class PlayerActivity : ComponentActivity() {

    /**
     * The factory reads the lateinit prefs, so the view model must not be touched before onCreate
     * assigns prefs. The extras are the ones GridActivity.openPlayer writes.
     */
    val viewModel: PlayerViewModel by viewModels {
        // Missing extras fall back to id 0, an empty name and empty arrays.
        PlayerViewModelFactory(
            prefs,
            intent.getIntExtra("camera_id", 0),
            intent.getStringExtra("camera_name") ?: "",
            intent.getIntArrayExtra("camera_ids") ?: IntArray(0),
            intent.getStringArrayExtra("camera_names") ?: emptyArray(),
            intent.getStringArrayExtra("camera_snapshot_urls") ?: emptyArray(),
        )
    }
    private lateinit var prefs: UserPreferences
    private val uiSound = UiSoundEffects()
    /**
     * Null once onDestroy has released it, so the lifecycle calls on it do nothing after that.
     */
    private var exoPlayer: ExoPlayer? = null

    private val networkListener = object : ConnectivityMonitor.Listener {
        override fun onNetworkAvailable() { viewModel.onNetworkAvailable() }
        override fun onNetworkLost() { viewModel.onNetworkLost() }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // STATE_IDLE is not forwarded to the view model.
            when (playbackState) {
                Player.STATE_READY -> viewModel.onPlayerReady()
                Player.STATE_BUFFERING -> viewModel.onPlayerBuffering()
                Player.STATE_ENDED -> viewModel.onPlayerEnded()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors reach the view model as the classifier's text.
            viewModel.onPlayerError(PlaybackErrorClassifier.describe(error))
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // An unknown size (0x0) has no ratio.
            if (videoSize.height > 0) {
                // The display ratio scales the width by the pixel aspect. For example, 1440x1080
                // with a pixel ratio of 4/3 gives 1920/1080, about 1.78.
                viewModel.onVideoAspectRatioChanged(
                    videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = UserPreferences(this)

        lifecycleScope.launch {
            uiSound.feedbackEnabled = prefs.uiSoundEnabled.first()
        }

        // Built once with the default load control. Later streams reuse it through playHls.
        val player = ExoPlayer.Builder(this).build()
        player.addListener(playerListener)
        exoPlayer = player

        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()

            // Keyed on the flag, so finish runs when the flag turns true.
            LaunchedEffect(uiState.shouldFinish) {
                if (uiState.shouldFinish) finish()
            }

            // A new URL, a renewed token or a reload request restarts playback.
            LaunchedEffect(uiState.streamUrl, uiState.authToken, uiState.streamReloadSeq) {
                val url = uiState.streamUrl
                val token = uiState.authToken
                // Without both a URL and a token, playback is stopped rather than left on the old
                // stream.
                if (url != null && token != null) player.playHls(url, token) else player.stop()
            }

            LaunchedEffect(uiState.isMuted) {
                // Muting only changes the volume; the stream keeps playing.
                player.volume = if (uiState.isMuted) 0f else 1f
            }

            PlayerScreen(
                exoPlayer = player,
                isLoading = uiState.isLoading,
                statusText = uiState.statusText,
                osdVisible = uiState.osdVisible,
                menuOpen = uiState.menuOpen,
                cameraName = uiState.cameraName,
                cameraIndex = uiState.cameraIndex,
                isMuted = uiState.isMuted,
                streamMode = uiState.streamMode,
                hasPtz = uiState.hasPtz,
                ptzActive = uiState.ptzActive,
                ptzStatus = uiState.ptzStatus,
                canReportProblem = uiState.canReportProblem,
                videoAspectRatio = uiState.videoAspectRatio,
                snapshotUrl = uiState.snapshotUrl,
                authToken = uiState.authToken,
                serverUrl = uiState.serverUrl,
                sound = uiSound,
                onShowOsd = ShowOsdAction(this),
                onHideOsd = HideOsdAction(this),
                onOpenMenu = OpenMenuAction(this),
                onCloseMenu = CloseMenuAction(this),
                onFinish = FinishPlayerAction(this),
                onNextCamera = NextCameraAction(this),
                onPrevCamera = PrevCameraAction(this),
                onToggleMute = ToggleMuteAction(this),
                onTogglePtz = TogglePtzAction(this),
                onPtzCommand = PtzCommandAction(this),
                onPtzStop = PtzStopAction(this),
                onReportProblem = ReportProblemAction(this),
            )
        }

        // Unregistered in onDestroy.
        ConnectivityMonitor.register(networkListener)
    }

    override fun onStart() {
        super.onStart()
        // The heartbeat and playback run only between onStart and onStop.
        viewModel.startHeartbeat()
        exoPlayer?.play()
    }

    override fun onStop() {
        super.onStop()
        // Pausing keeps the player and its media, so coming back resumes through play() in
        // onStart.
        exoPlayer?.pause()
        viewModel.stopHeartbeat()
    }

    /**
     * Every way out (Back, "Cerrar cámara", the stream ending) comes through here: the server's
     * stream is stopped while the view model still runs.
     */
    override fun finish() {
        // Uses the view model's current camera id rather than the intent's, and runs before
        // super.finish.
        viewModel.stopStream(viewModel.currentCameraId)
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        ConnectivityMonitor.unregister(networkListener)
        // Released once here and then nulled, so later calls skip it.
        exoPlayer?.release()
        exoPlayer = null
        uiSound.release()
    }
}

/**
 * Plays an HLS stream through the app's video client, sending the session token with each request.
 * The player and the Multiview cells play their streams this way.
 */
@OptIn(UnstableApi::class)
internal fun ExoPlayer.playHls(url: String, token: String) {
    // Builds a new data source factory on each call. The token is sent unchanged as the
    // Authorization header value.
    val dataSourceFactory = OkHttpDataSource.Factory(ApiClient.videoHttpClient)
        .setDefaultRequestProperties(mapOf("Authorization" to token))
    // Replaces whatever media the player had, so calling this again switches streams.
    setMediaSource(HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url)))
    prepare()
    // Playback begins as soon as the player is ready.
    playWhenReady = true
}
