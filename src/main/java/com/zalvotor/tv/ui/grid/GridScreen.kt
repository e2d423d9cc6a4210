/*
 * Builds the home screen as a NavigationDrawer whose drawer comes from GridScreenDrawerContent and
 * whose body is GridScreenStateContent, both fed from the same uiState, sound and callbacks.
 * Nullable inputs are flattened here: a missing token, server URL or plan message becomes an empty
 * string before it reaches the body, while lastCameraId passes on as it is. Every callback
 * defaults to an instance of a no-op class, so a caller may leave any of them out.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.NavigationDrawer
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.data.api.TvVersionResponse
import com.zalvotor.tv.util.UiSoundEffects

/**
 * Home screen: the side menu as the drawer and the grid's state as the body. The requester of the
 * first camera card is shared so the menu can hand the focus back to the row.
 */
@Composable
fun GridScreen(
    uiState: GridUiState,
    token: String?,
    serverUrl: String?,
    isUpdateAvailable: TvVersionResponse?,
    showRefreshFlash: Boolean,
    planActive: Boolean,
    planStatusMessage: String?,
    lastCameraId: Int?,
    uiSound: UiSoundEffects,
    onCameraClick: (Camera) -> Unit = GridScreenCameraClickNoOp(),
    onRefresh: () -> Unit = GridScreenRefreshNoOp(),
    onLogout: () -> Unit = GridScreenLogoutNoOp(),
    onOpenMultiview: () -> Unit = GridScreenMultiviewNoOp(),
    onOpenSettings: () -> Unit = GridScreenSettingsNoOp(),
    onToggleFavorite: (Camera) -> Unit = GridScreenFavoriteNoOp(),
) {
    // Remembered so that one requester survives recompositions; both the drawer and the body
    // receive it, and creating a new one on each pass would break the link between the menu and
    // the first card.
    val favoritesRowFocusRequester = remember { FocusRequester() }
    // Not remembered, so it is rebuilt on each recomposition and always carries the current state
    // and callbacks when the drawer lambda below invokes it with its scope and DrawerValue.
    val drawerContent = GridScreenDrawerContent(
        uiState = uiState,
        updateInfo = isUpdateAvailable,
        sound = uiSound,
        onRefresh = onRefresh,
        onLogout = onLogout,
        onMultiviewClick = onOpenMultiview,
        onSettingsClick = onOpenSettings,
        favoritesRowFocusRequester = favoritesRowFocusRequester,
    )
    NavigationDrawer(
        drawerContent = { drawerValue -> drawerContent.invoke(this, drawerValue) },
        modifier = Modifier.fillMaxSize(),
    ) {
        GridScreenStateContent(
            uiState = uiState,
            authToken = token ?: "",
            serverUrl = serverUrl ?: "",
            featuredCameraId = lastCameraId,
            favoritesRowFocusRequester = favoritesRowFocusRequester,
            sound = uiSound,
            planActive = planActive,
            planStatusMessage = planStatusMessage ?: "",
            onRefresh = onRefresh,
            onCameraClick = onCameraClick,
            onMultiviewClick = onOpenMultiview,
            onToggleFavorite = onToggleFavorite,
            showRefreshFlash = showRefreshFlash,
        )
    }
}
