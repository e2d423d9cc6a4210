/*
 * Draws the grid screen for each GridUiState on a LoginBg background: a centered brand loading
 * indicator while loading, the camera rows with an optional plan banner on success, and a message
 * with a retry button on error. Each user action passed down from here is wrapped so that
 * sound.tick() plays before the caller's callback runs. A gold-tinted overlay, driven by
 * showRefreshFlash, fades in and out on top of whichever state is drawn.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Text
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.AccentBlueFocus
import com.zalvotor.tv.ui.theme.AccentGold
import com.zalvotor.tv.ui.theme.LoginBg
import com.zalvotor.tv.ui.theme.LoginTextSecondary
import com.zalvotor.tv.util.UiSoundEffects

/**
 * Holds no state of its own: everything arrives as parameters and every action leaves through a
 * callback. authToken, serverUrl, featuredCameraId, the focus requester and sound are handed
 * straight to NetflixContent.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
internal fun GridScreenStateContent(
    uiState: GridUiState,
    authToken: String,
    serverUrl: String,
    featuredCameraId: Int?,
    favoritesRowFocusRequester: FocusRequester,
    sound: UiSoundEffects,
    planActive: Boolean,
    planStatusMessage: String,
    onRefresh: () -> Unit,
    onCameraClick: (Camera) -> Unit,
    onMultiviewClick: () -> Unit,
    onToggleFavorite: (Camera) -> Unit,
    showRefreshFlash: Boolean,
) {
    // Box draws its children in order, so the state content comes first and the flash overlay
    // last, on top of it.
    Box(modifier = Modifier.fillMaxSize().background(LoginBg)) {
        // Only Loading, Success and Error have branches; any other state leaves the screen empty
        // apart from the overlay.
        when (uiState) {
            is GridUiState.Loading -> {
                // 140 dp is a fixed size, so the indicator does not grow with the screen.
                BrandLoadingIndicator(modifier = Modifier.size(140.dp).align(Alignment.Center))
            }
            is GridUiState.Success -> {
                // Each click callback ticks and then forwards, so callers of this function get the
                // sound without playing it themselves; sound is also passed in so that focusing a
                // card ticks.
                NetflixContent(
                    cameras = uiState.cameras,
                    userName = uiState.userName,
                    authToken = authToken,
                    serverUrl = serverUrl,
                    featuredCameraId = featuredCameraId,
                    favoritesRowFocusRequester = favoritesRowFocusRequester,
                    sound = sound,
                    onCameraClick = {
                        sound.tick()
                        onCameraClick(it)
                    },
                    onMultiviewClick = {
                        sound.tick()
                        onMultiviewClick()
                    },
                    onRefresh = {
                        sound.tick()
                        onRefresh()
                    },
                    onToggleFavorite = {
                        sound.tick()
                        onToggleFavorite(it)
                    },
                )

                // Drawn after the rows in the same Box, so the banner sits over their top edge
                // instead of pushing them down.
                if (!planActive) {
                    PlanInactiveBanner(
                        Modifier.align(Alignment.TopCenter),
                        planStatusMessage,
                    )
                }
            }
            is GridUiState.Error -> {
                // A logout error has its own handling, so no message or retry is shown for it.
                if (uiState.message != "LOGOUT") {
                    // The message and retry button are stacked and centered as one group, so a
                    // long message keeps the button under it.
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The state's message is shown as is, with no mapping to other text.
                        Text(
                            text = uiState.message,
                            fontSize = 18.sp,
                            color = LoginTextSecondary,
                        )
                        // Keeps the button 16 dp below the message.
                        Spacer(Modifier.height(16.dp))
                        // Retry goes through onRefresh, the same callback that the success content
                        // uses for refresh, and ticks first like every other action here.
                        Button(
                            onClick = {
                                sound.tick()
                                onRefresh()
                            },
                            colors = ButtonDefaults.colors(
                                containerColor = AccentBlue,
                                contentColor = Color.White,
                                focusedContainerColor = AccentBlueFocus,
                                focusedContentColor = Color.White,
                            ),
                        ) {
                            // Label is fixed text, not taken from the error.
                            Text("RETRY")
                        }
                    }
                }
            }
            else -> {}
        }
        // Tinted overlay shown while a refresh flash is requested.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // While showRefreshFlash is true the tint fades in; when it turns false it fades out
            // rather than vanishing at once.
            AnimatedVisibility(
                visible = showRefreshFlash,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // At 0.16 alpha the gold tint lets the content underneath stay readable.
                val flashAlpha = 0.16f
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AccentGold.copy(alpha = flashAlpha)),
                )
            }
        }
    }
}
