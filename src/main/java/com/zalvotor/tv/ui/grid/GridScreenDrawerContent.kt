package com.zalvotor.tv.ui.grid

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.NavigationDrawerScope

import com.zalvotor.tv.data.api.TvVersionResponse
import com.zalvotor.tv.util.UiSoundEffects

/**
 * Drawer content: passes the grid's state, update info, sound and callbacks unchanged to
 * NetflixSidebar. GridScreen calls it from the drawer's content lambda (a class cannot stand in
 * for a composable function type).
 */
internal class GridScreenDrawerContent(
	private val uiState: GridUiState,
	private val updateInfo: TvVersionResponse?,
	private val sound: UiSoundEffects?,
	private val onRefresh: () -> Unit,
	private val onLogout: () -> Unit,
	private val onMultiviewClick: () -> Unit,
	private val onSettingsClick: () -> Unit,
	private val favoritesRowFocusRequester: FocusRequester,
) {
    @Composable
    fun invoke(
        scope: NavigationDrawerScope,
        drawerValue: DrawerValue
    ) { with(scope) {
            // With no keys, remember builds FocusFavoritesRow once and keeps the first requester
            // it received.
            NetflixSidebar(
                uiState = uiState,
                updateInfo = updateInfo,
                drawerValue = drawerValue,
                sound = sound,
                onRefresh = onRefresh,
                onLogout = onLogout,
                onMultiviewClick = onMultiviewClick,
                onSettingsClick = onSettingsClick,
                focusFavoritesRow = remember { FocusFavoritesRow(favoritesRowFocusRequester) },
            )
        }
	}
}
