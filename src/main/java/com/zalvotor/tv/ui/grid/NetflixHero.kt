/*
 * Lays out the featured camera in one row: a clickable snapshot tile on the left, and on the right
 * the camera's name, its live state and a Multiview button. The tile and the button report through
 * separate callbacks, so opening the camera and opening Multiview stay independent of each other.
 */
package com.zalvotor.tv.ui.grid

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.AccentBlueFocus
import com.zalvotor.tv.ui.theme.LoginInputBg
import com.zalvotor.tv.ui.theme.LoginTextDark
import com.zalvotor.tv.ui.theme.LoginTextSecondary
import com.zalvotor.tv.ui.theme.accentGreenOnLight

/**
 * Featured camera: a large snapshot tile that opens the camera, its name and state, and a
 * Multiview button.
 */
@Composable
internal fun NetflixHero(
    cam: Camera,
    authToken: String,
    serverUrl: String,
    onTileClick: () -> Unit,
    onMultiviewClick: () -> Unit,
) {
    // Bottom alignment lines the text column up with the lower edge of the tile instead of
    // centring it.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 48.dp, end = 48.dp, top = 32.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // 400 dp at 16:9 gives a tile 225 dp tall; its focus scale of 1.03 grows it less than the
        // smaller cards, which use 1.08.
        Surface(
            onClick = onTileClick,
            modifier = Modifier.width(400.dp).aspectRatio(16f / 9f),
            shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = LoginInputBg,
                contentColor = LoginTextDark,
                focusedContainerColor = AccentBlue,
                focusedContentColor = Color.White,
            ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f),
        ) {
            // The snapshot has its own 16:9 modifier inside the Surface of the same ratio, so it
            // fills the tile; without a token, server or snapshot, the Surface colour shows
            // instead.
            CameraSnapshot(cam, authToken, serverUrl, Modifier.fillMaxWidth().aspectRatio(16f / 9f))
        }
        Spacer(Modifier.width(32.dp))
        Column {
            Text(
                text = cam.name,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                color = LoginTextDark,
            )
            Spacer(Modifier.height(6.dp))
            // Both the text and its colour follow isOnline, using accentGreenOnLight when the
            // camera is online and the secondary text colour otherwise.
            Text(
                text = if (cam.isOnline) "En vivo" else "Sin señal",
                fontSize = 16.sp,
                color = if (cam.isOnline) accentGreenOnLight else LoginTextSecondary,
            )
            Spacer(Modifier.height(20.dp))
            // Passes the click straight to onMultiviewClick; the hero adds no sound or wrapper
            // around it.
            Button(
                onClick = onMultiviewClick,
                colors = ButtonDefaults.colors(
                    containerColor = AccentBlue,
                    contentColor = Color.White,
                    focusedContainerColor = AccentBlueFocus,
                    focusedContentColor = Color.White,
                ),
            ) {
                Text("Multiview")
            }
        }
    }
}
