/*
 * Draws one site's row of cameras through NetflixCameraRow, with a count of how many are online.
 * Focusing a camera updates the featured camera and ticks when sound is available.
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
internal fun SiteRowItem(
    index: Int,
    site: String,
    camsForSite: List<Camera>,
    authToken: String,
    serverUrl: String,
    onCameraClick: (Camera) -> Unit,
    initialFocusRequester: FocusRequester,
    onToggleFavorite: (Camera) -> Unit,
    favoritesRow: List<Camera>?,
    sound: UiSoundEffects?,
    featuredCameraState: MutableState<Camera?>,
) {
    // Only the first site row with no favorites row above it gets the tighter 32 dp gap and the
    // initial focus requester. Every other row gets 40 dp and null.
    Spacer(Modifier.height(if (index == 0 && favoritesRow == null) 32.dp else 40.dp))
    // Online cameras are counted for the subtitle: 3 online out of 5 gives "3/5 en vivo".
    val siteOnline = camsForSite.count { it.isOnline }
    NetflixCameraRow(
        title = site,
        subtitle = "$siteOnline/${camsForSite.size} en vivo",
        cameras = camsForSite,
        authToken = authToken,
        serverUrl = serverUrl,
        onCameraClick = onCameraClick,
        onCameraFocused = { cam ->
            featuredCameraState.value = cam
            sound?.tick()
        },
        focusRequester = if (index == 0 && favoritesRow == null) initialFocusRequester else null,
        onToggleFavorite = onToggleFavorite
    )
}
