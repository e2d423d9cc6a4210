package com.zalvotor.tv.ui.grid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalvotor.tv.data.api.Camera

/**
 * Hero for the featured camera; a tap hands that camera to [onCameraClick].
 */
@Composable
internal fun NetflixHeroItem(
    cam: Camera,
    authToken: String,
    serverUrl: String,
    onCameraClick: (Camera) -> Unit,
    onMultiviewClick: () -> Unit,
) {
    // Keyed on both callback and camera, so the bound click is rebuilt whenever either changes and
    // never keeps an old camera.
    val handleTileClick: () -> Unit = remember(onCameraClick, cam) { { onCameraClick(cam) } }
    NetflixHero(
        cam,
        authToken,
        serverUrl,
        handleTileClick,
        onMultiviewClick,
    )
}
