/*
 * Draws the row of cameras without signal as a 40 dp gap followed by a NetflixCameraRow. Focusing
 * a camera stores it as the featured camera and plays a tick when a sound helper exists. Clicks
 * and favorite toggles pass straight through.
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
internal fun OfflineRowItem(
    offlineCameras: List<Camera>,
    authToken: String,
    serverUrl: String,
    onCameraClick: (Camera) -> Unit,
    onlineCameras: List<Camera>,
    initialFocusRequester: FocusRequester,
    onToggleFavorite: (Camera) -> Unit,
    sound: UiSoundEffects?,
    featuredCameraState: MutableState<Camera?>,
) {
    Spacer(Modifier.height(40.dp))
    // This row gets the initial focus requester only when onlineCameras is empty; otherwise null
    // is passed. The subtitle always uses the plural form, even for one camera.
    NetflixCameraRow(
        title = "Sin señal",
        subtitle = "${offlineCameras.size} cámaras inactivas",
        cameras = offlineCameras,
        authToken = authToken,
        serverUrl = serverUrl,
        onCameraClick = onCameraClick,
        onCameraFocused = { cam ->
            featuredCameraState.value = cam
            sound?.tick()
        },
        focusRequester = initialFocusRequester.takeIf { onlineCameras.isEmpty() },
        onToggleFavorite = onToggleFavorite
    )
}
