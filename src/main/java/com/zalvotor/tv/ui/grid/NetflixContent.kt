/*
 * Lays out camera browsing as a vertical list: an optional hero for the featured camera above one
 * row of camera cards. The featured camera is local remembered state, set only when a card in the
 * row gains focus. No hero shows until a card is focused, and focusing another card replaces it.
 * Click, multiview and favorite callbacks go to the hero and row unchanged.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.util.UiSoundEffects

/**
 * sound may be null; then focusing a card only updates the hero and plays nothing.
 */
@Composable
internal fun NetflixContent(
    cameras: List<Camera>,
    userName: String?,
    authToken: String,
    serverUrl: String,
    featuredCameraId: Int?,
    favoritesRowFocusRequester: FocusRequester,
    sound: UiSoundEffects?,
    onCameraClick: (Camera) -> Unit,
    onMultiviewClick: () -> Unit,
    onRefresh: () -> Unit = NetflixContentEmptyAction,
    onToggleFavorite: (Camera) -> Unit = NetflixContentIgnoreCamera,
) {
    // remember keeps the featured camera across recompositions, but it starts as null again
    // whenever NetflixContent re-enters composition.
    var featuredCamera by remember { mutableStateOf<Camera?>(null) }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // While nothing is featured the hero item is left out and the row is the first item in the
        // list.
        featuredCamera?.let { cam ->
            item(key = "hero") {
                // The hero uses the same onCameraClick as the row, so clicking it opens the
                // featured camera.
                NetflixHeroItem(
                    cam = cam,
                    authToken = authToken,
                    serverUrl = serverUrl,
                    onCameraClick = onCameraClick,
                    onMultiviewClick = onMultiviewClick,
                )
            }
        }
        // The row is always added, even for an empty camera list. Its key keeps the row (and the
        // focused card) when the hero is put in above it.
        item(key = "row") {
            // Selecting a camera in the row makes it the featured one and ticks.
            val onCameraFocused: (Camera) -> Unit = remember {
                { cam ->
                    featuredCamera = cam
                    // The safe call skips the tick when no sound is given.
                    sound?.tick()
                }
            }
            // onCameraFocused is remembered with no keys, so the row receives the same callback
            // instance on every recomposition.
            NetflixCameraRow(
                cameras = cameras,
                authToken = authToken,
                serverUrl = serverUrl,
                focusRequester = favoritesRowFocusRequester,
                onCameraFocused = onCameraFocused,
                onCameraClick = onCameraClick,
                onToggleFavorite = onToggleFavorite,
            )
        }
    }
}
