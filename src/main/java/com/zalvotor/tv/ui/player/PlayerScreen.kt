package com.zalvotor.tv.ui.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.util.UiSoundEffects

private const val ASPECT_RATIO_DIFF_THRESHOLD = 0.12f

private val AccentOrange = Color(0xFFFF8C00)

@Composable
fun PlayerScreen(
    exoPlayer: ExoPlayer?,
    isLoading: Boolean,
    statusText: String,
    osdVisible: Boolean,
    menuOpen: Boolean,
    cameraName: String,
    cameraIndex: String,
    isMuted: Boolean,
    streamMode: StreamMode,
    hasPtz: Boolean,
    ptzActive: Boolean,
    ptzStatus: String,
    canReportProblem: Boolean,
    videoAspectRatio: Float? = null,
    snapshotUrl: String? = null,
    authToken: String? = null,
    serverUrl: String? = null,
    sound: UiSoundEffects? = null,
    onShowOsd: () -> Unit,
    onHideOsd: () -> Unit,
    onOpenMenu: () -> Unit,
    onCloseMenu: () -> Unit,
    onFinish: () -> Unit,
    onNextCamera: () -> Unit,
    onPrevCamera: () -> Unit,
    onToggleMute: () -> Unit,
    onTogglePtz: () -> Unit,
    onPtzCommand: (String) -> Unit,
    onPtzStop: () -> Unit,
    onReportProblem: () -> Unit,
) {
    ZalvotorTvTheme {
        val rootFocus = remember { FocusRequester() }

        val menuItems = buildList {
            add(MenuAction(if (isMuted) "Activar audio" else "Silenciar audio", onToggleMute))
            if (cameraIndex.isNotBlank()) {
                add(MenuAction("Cámara siguiente", onNextCamera))
                add(MenuAction("Cámara anterior", onPrevCamera))
            }
            if (hasPtz) add(MenuAction(if (ptzActive) "Salir de PTZ" else "Control PTZ", onTogglePtz))
            if (canReportProblem) add(MenuAction("Reportar problema", onReportProblem))
            add(MenuAction("Cerrar cámara", onFinish))
        }

        // Resets to the first entry whenever the menu opens or closes
        val selectedIndex = remember(menuOpen) { mutableStateOf(0) }

        LaunchedEffect(osdVisible, menuOpen, PlayerScreenPlayerScreenClosure1x1x1(osdVisible, menuOpen, onHideOsd))

        LaunchedEffect(Unit, PlayerScreenPlayerScreenClosure1x2x1(rootFocus))

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onKeyEvent(
                    PlayerScreenPlayerScreenClosure1x3(
                        ptzActive,
                        onPtzStop,
                        menuOpen,
                        sound,
                        menuItems,
                        onCloseMenu,
                        onShowOsd,
                        onPtzCommand,
                        onOpenMenu,
                        onTogglePtz,
                        onNextCamera,
                        onPrevCamera,
                        selectedIndex,
                    )
                )
                .focusRequester(rootFocus)
                .focusable(),
            content = PlayerScreenPlayerScreenClosure1x4(
                videoAspectRatio,
                snapshotUrl,
                authToken,
                serverUrl,
                isLoading,
                ptzStatus,
                osdVisible,
                menuOpen,
                ptzActive,
                exoPlayer,
                statusText,
                streamMode,
                cameraName,
                cameraIndex,
                onPtzCommand,
                menuItems,
                selectedIndex,
            ),
        )
    }
}

@Composable
fun PlayerMenu(title: String, items: List<String>, selectedIdx: Int) {
    Column(
        modifier = Modifier
            .width(320.dp)
            .background(Color(0xF2111927), RoundedCornerShape(16.dp))
            .padding(20.dp),
    ) {
        Text(title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Spacer(Modifier.height(14.dp))
        items.forEachIndexed { index, label ->
            val focused = index == selectedIdx
            val rowBg by animateColorAsState(
                targetValue = if (focused) AccentBlue else Color.Transparent,
                animationSpec = tween(140),
                label = "player-menu-row-bg",
            )
            val rowScale by animateFloatAsState(
                targetValue = if (focused) 1.03f else 1f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
                label = "player-menu-row-scale",
            )
            Text(
                text = label,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .scale(rowScale)
                    .background(rowBg, RoundedCornerShape(8.dp))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                color = if (focused) Color.White else Color(0xAAFFFFFF),
                fontSize = 15.sp,
                fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal,
            )
        }
        Spacer(Modifier.height(6.dp))
        Text("BACK para cerrar", color = Color(0x66FFFFFF), fontSize = 11.sp)
    }
}

@Composable
fun PtzRose(onCommand: (String) -> Unit) {
    Column(
        modifier = Modifier
            .background(Color(0xBB000000), RoundedCornerShape(16.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("PTZ", color = AccentOrange, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) { PtzBtn("▲", "up", onCommand) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            PtzBtn("◀", "left", onCommand)
            Spacer(Modifier.size(40.dp))
            PtzBtn("▶", "right", onCommand)
        }
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) { PtzBtn("▼", "down", onCommand) }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            PtzBtn("−", "zoom_out", onCommand, size = 32.dp)
            PtzBtn("+", "zoom_in", onCommand, size = 32.dp)
        }
    }
}

@Composable
fun PtzBtn(label: String, action: String, onCommand: (String) -> Unit, size: Dp = 44.dp) {
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (focused) AccentOrange else Color(0x55FFFFFF))
            .border(1.dp, if (focused) AccentOrange else Color(0x44FFFFFF), CircleShape)
            .clickable { onCommand(action) }
            .onFocusChanged { focused = it.isFocused }
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
