/*
 * Draws the favorites row as a fixed 32 dp gap followed by a NetflixCameraRow of the favorite
 * cameras. Focusing a camera stores it as the featured camera and plays a tick when a sound helper
 * is present. Clicks and favorite toggles pass straight through.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.util.UiSoundEffects

@Composable
internal fun FavoritesRowItem(
    favs: List<Camera>,
    authToken: String,
    serverUrl: String,
    onCameraClick: (Camera) -> Unit,
    favoritesRowFocusRequester: FocusRequester,
    onToggleFavorite: (Camera) -> Unit,
    sound: UiSoundEffects?,
    featuredCameraState: MutableState<Camera?>,
) {
    Spacer(Modifier.height(32.dp))
    // The subtitle is singular only for exactly one camera: 1 gives "1 cámara", and 3 gives "3
    // cámaras".
    NetflixCameraRow(
        title = "Favoritas",
        subtitle = "${favs.size} cámara${if (favs.size == 1) "" else "s"}",
        cameras = favs,
        authToken = authToken,
        serverUrl = serverUrl,
        onCameraClick = onCameraClick,
        onCameraFocused = { cam ->
            featuredCameraState.value = cam
            sound?.tick()
        },
        focusRequester = favoritesRowFocusRequester,
        onToggleFavorite = onToggleFavorite
    )
}
