package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.ui.theme.LoginTextDark
import com.zalvotor.tv.ui.theme.LoginTextSecondary

/**
 * Horizontal row of camera cards keyed by camera id; the first card takes [focusRequester].
 * [title] and [subtitle] are drawn above the row when given.
 */
@Composable
internal fun NetflixCameraRow(
    cameras: List<Camera>,
    authToken: String,
    serverUrl: String,
    focusRequester: FocusRequester?,
    onCameraFocused: (Camera) -> Unit,
    onCameraClick: (Camera) -> Unit,
    onToggleFavorite: ((Camera) -> Unit)?,
    title: String? = null,
    subtitle: String? = null,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
        if (title != null) {
            Text(
                text = title,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                color = LoginTextDark,
                modifier = Modifier.padding(start = 48.dp),
            )
        }
        if (subtitle != null) {
            Text(
                text = subtitle,
                fontSize = 14.sp,
                color = LoginTextSecondary,
                modifier = Modifier.padding(start = 48.dp, bottom = 8.dp),
            )
        }
        val itemContent = NetflixRowItemContent(
            items = cameras,
            firstCardFocusRequester = focusRequester,
            authToken = authToken,
            serverUrl = serverUrl,
            onCameraClick = onCameraClick,
            onCameraFocus = onCameraFocused,
            onToggleFavorite = onToggleFavorite,
            column = this,
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            items(
                count = cameras.size,
                key = NetflixRowItemKey(CameraIdKey, cameras),
                contentType = NetflixRowItemType(cameras),
            ) { index ->
                with(itemContent) { Content(index) }
            }
        }
    }
    // The first card takes the focus once there are cards, so the D-pad starts in the row. The
    // cards are composed when the row is laid out, so the request is repeated on the next frames
    // until the first card is there to take it.
    if (focusRequester != null && cameras.isNotEmpty()) {
        LaunchedEffect(focusRequester) {
            while (!focusRequester.requestFocus(FocusDirection.Enter)) withFrameNanos { }
        }
    }
}
