/*
 * Draws the live cameras row through NetflixCameraRow and always hands it the initial focus
 * requester. Focusing a camera records it as the featured camera and plays a tick when a sound
 * helper is provided.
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
internal fun OnlineRowItem(
    favoritesRow: List<Camera>?,
    onlineCameras: List<Camera>,
    authToken: String,
    serverUrl: String,
    onCameraClick: (Camera) -> Unit,
    initialFocusRequester: FocusRequester,
    onToggleFavorite: (Camera) -> Unit,
    sound: UiSoundEffects?,
    featuredCameraState: MutableState<Camera?>,
) {
    // The tighter 32 dp gap applies only when favoritesRow is null; a favorites row above gives 40
    // dp. An empty list is not null, so it still gets 40 dp.
    Spacer(Modifier.height(if (favoritesRow == null) 32.dp else 40.dp))
    NetflixCameraRow(
        title = "En vivo",
        subtitle = "${onlineCameras.size} cámaras activas",
        cameras = onlineCameras,
        authToken = authToken,
        serverUrl = serverUrl,
        onCameraClick = onCameraClick,
        onCameraFocused = { cam ->
            featuredCameraState.value = cam
            sound?.tick()
        },
        focusRequester = initialFocusRequester,
        onToggleFavorite = onToggleFavorite
    )
}
