/*
 * Draws one camera as a fixed-width card and loads its picture through CameraSnapshot. The tile
 * reports when it gains focus through onFocus, and it can carry a caller's FocusRequester so other
 * code can move focus onto it. CameraSnapshot builds the image address from the camera's snapshot
 * path and the server URL, and loads it with a loader tied to the token.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zalvotor.tv.data.api.AuthenticatedImageLoader
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.AccentBlueFocus
import com.zalvotor.tv.ui.theme.AccentGold
import com.zalvotor.tv.ui.theme.LoginInputBg
import com.zalvotor.tv.ui.theme.LoginTextDark
import com.zalvotor.tv.ui.theme.LoginTextSecondary

/**
 * Camera card: snapshot with the online state and the favourite mark, the name below, and the
 * favourite action under it when [onToggleFavorite] is given.
 */
@Composable
internal fun NetflixCameraCard(
    camera: Camera,
    authToken: String,
    serverUrl: String,
    onClick: () -> Unit,
    onFocus: () -> Unit = CameraCardNoOp(),
    focusRequester: FocusRequester? = null,
    onToggleFavorite: (() -> Unit)? = null,
) {
    // Fixed 260 dp width; the tile fills it, and the 16:9 ratio makes it about 146 dp tall (260 ×
    // 9 / 16) before the 1.08 focus scale.
    Column(modifier = Modifier.width(260.dp)) {
        // onFocusChanged fires on every focus change, so the check calls onFocus only when focus
        // is gained, not when it is lost.
        val tileModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .onFocusChanged { if (it.isFocused) onFocus() }
        // The requester is attached only when one is given; cards without it get focus only
        // through normal D-pad movement.
        Surface(
            onClick = onClick,
            modifier = if (focusRequester != null) tileModifier.focusRequester(focusRequester) else tileModifier,
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = LoginInputBg,
                contentColor = LoginTextDark,
                focusedContainerColor = AccentBlue,
                focusedContentColor = Color.White,
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.08f),
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Drawn first so that the status label and the star which follow sit on top of it;
                // with no snapshot, only the Surface colour shows.
                CameraSnapshot(camera, authToken, serverUrl, Modifier.fillMaxSize())
                // The background colour depends on isOnline; both colour literals have an alpha
                // byte below full, so the snapshot shows faintly through the label.
                Text(
                    text = if (camera.isOnline) "En vivo" else "Sin señal",
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(
                            if (camera.isOnline) Color(0xCC2E7D32) else Color(0xCCB71C1C),
                            RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
                if (camera.isFavorite) {
                    Text(
                        text = "★",
                        fontSize = 20.sp,
                        color = AccentGold,
                        modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = camera.name,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = LoginTextDark,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The button appears only when a callback is given. Its label reads the current
        // isFavorite, so it flips only after the caller supplies an updated Camera.
        if (onToggleFavorite != null) {
            Spacer(Modifier.height(6.dp))
            Button(
                onClick = onToggleFavorite,
                colors = ButtonDefaults.colors(
                    containerColor = LoginInputBg,
                    contentColor = LoginTextSecondary,
                    focusedContainerColor = AccentBlueFocus,
                    focusedContentColor = Color.White,
                ),
            ) {
                Text(
                    text = if (camera.isFavorite) "★ Quitar de favoritas" else "☆ Agregar a favoritas",
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * The camera's snapshot, loaded with the account's token; a relative snapshot_url is joined to
 * the server address. Without a token, server or snapshot only the background shows.
 */
@Composable
internal fun CameraSnapshot(
    camera: Camera,
    authToken: String,
    serverUrl: String,
    modifier: Modifier = Modifier,
) {
    val snapshotUrl = camera.snapshotUrl
    // An early return draws nothing, leaving the caller's background visible; blank counts as
    // missing, so whitespace-only values also skip loading.
    if (snapshotUrl.isNullOrBlank() || authToken.isBlank() || serverUrl.isBlank()) return
    val context = LocalContext.current
    val fullUrl = remember(snapshotUrl, serverUrl) {
        // A value starting with "http" is used as given; otherwise trailing slashes are trimmed
        // from the server URL and the path is appended directly, so a server ending in "/" and a
        // path starting with "/" join with exactly one slash.
        if (snapshotUrl.startsWith("http")) snapshotUrl else "${serverUrl.trimEnd('/')}$snapshotUrl"
    }
    // Keyed on the token: a new token gets a new loader, while recompositions with the same token
    // reuse the remembered one.
    val imageLoader = remember(authToken) { AuthenticatedImageLoader.get(context, authToken) }
    // The image crossfades in when it arrives; Crop fills the given bounds and cuts off the edges
    // when the picture's aspect ratio differs.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(fullUrl)
            .crossfade(true)
            .build(),
        contentDescription = camera.name,
        imageLoader = imageLoader,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}
