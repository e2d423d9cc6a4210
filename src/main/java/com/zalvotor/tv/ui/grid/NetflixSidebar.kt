/*
 * Renders the grid's drawer as a column of four entries built by NetflixSidebarItem, each of which
 * changes its look depending on whether the drawer is open. The refresh and Multiview actions are
 * wrapped in ConfirmRefreshFromMenu and ConfirmMultiviewClick, rebuilt only when their sound or
 * callback changes, while settings and logout call their callbacks directly. A preview key handler
 * on the column consumes Back, and on its release moves focus back to the camera row, so Back does
 * not travel past the menu.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.Icon
import androidx.tv.material3.NavigationDrawerScope
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.data.api.TvVersionResponse
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.AccentGold
import com.zalvotor.tv.ui.theme.LoginTextDark
import com.zalvotor.tv.ui.theme.loginPanelBg
import com.zalvotor.tv.util.UiSoundEffects

/**
 * Side menu of the grid: refresh, Multiview, settings and logout. Open, it shows the labels, the
 * user's name and the update badge text; closed, only the icons and a dot for the badge. Back
 * inside the menu, or a refresh, hands the focus back to the camera row.
 */
@Composable
internal fun NavigationDrawerScope.NetflixSidebar(
    uiState: GridUiState,
    updateInfo: TvVersionResponse?,
    drawerValue: DrawerValue,
    sound: UiSoundEffects?,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
    onMultiviewClick: () -> Unit,
    onSettingsClick: () -> Unit = NetflixSidebarNoOp,
    focusFavoritesRow: () -> Unit = NetflixSidebarFocusRowNoOp,
) {
    val open = drawerValue == DrawerValue.Open
    // The remember keys rebuild the wrapper only when the sound or the callback instance changes;
    // a caller passing a new lambda on every pass would rebuild it each time.
    val refresh = remember(sound, onRefresh) { ConfirmRefreshFromMenu(sound, onRefresh) }
    val openMultiview = remember(sound, onMultiviewClick) { ConfirmMultiviewClick(sound, onMultiviewClick) }
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(loginPanelBg)
            .padding(horizontal = 12.dp, vertical = 24.dp)
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                    // Only the release of Back acts, so one press moves focus once; returning true
                    // stops the key from reaching the drawer or the activity.
                    focusFavoritesRow()
                    true
                } else {
                    // The Back key-down is consumed too, so the whole press stays inside the menu;
                    // every other key returns false and carries on to the normal focus handling.
                    event.key == Key.Back
                }
            },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The user's name exists only in the Success state; in other states, or when the drawer is
        // closed, the menu starts directly with its items.
        if (open && uiState is GridUiState.Success) {
            Text(
                text = uiState.userName,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = LoginTextDark,
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            )
        }
        // The wrapped refresh runs first, and then focus is sent to the camera row, so the menu is
        // left once the refresh has been started.
        NetflixSidebarItem(icon = R.drawable.ic_refresh, label = "Actualizar", open = open, sound = sound) {
            refresh()
            focusFavoritesRow()
        }
        NetflixSidebarItem(icon = R.drawable.ic_multiview, label = "Multiview", open = open, sound = sound, onClick = openMultiview)
        // The badge exists only when update info is present, and its text names the new version
        // through latestVersionName.
        NetflixSidebarItem(
            icon = R.drawable.ic_settings,
            label = "Configuración",
            open = open,
            sound = sound,
            badge = updateInfo?.let { "Nueva versión ${it.latestVersionName}" },
            onClick = onSettingsClick,
        )
        NetflixSidebarItem(icon = R.drawable.ic_logout, label = "Cerrar sesión", open = open, sound = sound, onClick = onLogout)
    }
}

@Composable
private fun NetflixSidebarItem(
    icon: Int,
    label: String,
    open: Boolean,
    sound: UiSoundEffects?,
    badge: String? = null,
    onClick: () -> Unit,
) {
    // Each item ticks when it gains focus, provided a sound object is given; losing focus plays
    // nothing.
    Surface(
        onClick = onClick,
        modifier = Modifier.onFocusChanged { if (it.isFocused) sound?.tick() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            contentColor = LoginTextDark,
            focusedContainerColor = AccentBlue,
            focusedContentColor = Color.White,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(painter = painterResource(icon), contentDescription = null, modifier = Modifier.size(20.dp))
            // When the drawer is closed and there is a badge, a small dot next to the icon stands
            // in for the badge text.
            if (badge != null && !open) {
                Text(text = "●", fontSize = 10.sp, color = AccentGold)
            }
            // The label and badge text appear only when the drawer is open; the 12 dp spacer keeps
            // them apart from the icon.
            if (open) {
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(text = label, fontSize = 16.sp)
                    if (badge != null) {
                        Spacer(Modifier.height(2.dp))
                        Text(text = badge, fontSize = 12.sp, color = LocalContentColor.current.copy(alpha = 0.75f))
                    }
                }
            }
        }
    }
}
