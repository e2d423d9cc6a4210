/*
 * Draws the full-screen camera player as layers stacked in one focusable box: an optional blurred
 * snapshot behind letterboxed video, the player view, a loading indicator, a status line, the top
 * OSD bar, a hint bar, the PTZ pad and the quick menu. PlayerScreen keeps no playback state of its
 * own, because visibility flags and callbacks come from the caller. Key events that reach the root
 * box go to PlayerKeyHandler along with the menu list and the selected-index state. PlayerMenu
 * draws that same list, so the highlighted row and the action a key press runs share one index.
 * The other composables only draw their arguments, apart from PtzBtn's local focus flag.
 */
package com.zalvotor.tv.ui.player

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.zalvotor.tv.data.api.AuthenticatedImageLoader
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.TextSecondary
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.util.SnapshotBlurTransformation
import com.zalvotor.tv.util.UiSoundEffects
import kotlin.math.abs

private const val ASPECT_RATIO_DIFF_THRESHOLD = 0.12f

/**
 * Marks PTZ state everywhere it appears: the PTZ status text colour, the OSD badge, the pad title
 * and focused pad buttons.
 */
private val AccentOrange = Color(0xFFFF8C00)

/**
 * The caller decides every visible state, such as loading, OSD, menu and PTZ; this function only
 * lays them out and forwards input through the callbacks.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@SuppressLint("UnsafeOptInUsageError")
@Suppress("FunctionName")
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
        // Attached to the root box before focusable(), so the request made by RequestPlayerFocus
        // lands on the node that receives key events.
        val rootFocus = remember { FocusRequester() }

        // Rebuilt on every recomposition, so labels and entries track the current flags; it holds
        // at least 2 entries (audio toggle and close) and at most 6.
        val menuItems = buildList {
            add(MenuAction(if (isMuted) "Activar audio" else "Silenciar audio", onToggleMute))
            // Next and previous entries appear only when a camera position string is present, the
            // same condition that shows it in the OSD bar.
            if (cameraIndex.isNotBlank()) {
                add(MenuAction("Cámara siguiente", onNextCamera))
                add(MenuAction("Cámara anterior", onPrevCamera))
            }
            if (hasPtz) add(MenuAction(if (ptzActive) "Salir de PTZ" else "Control PTZ", onTogglePtz))
            if (canReportProblem) add(MenuAction("Reportar problema", onReportProblem))
            // Always last, so closing keeps the bottom slot however many optional entries come
            // before it.
            add(MenuAction("Cerrar cámara", onFinish))
        }

        // Resets to the first entry whenever the menu opens or closes
        val selectedIndex = remember(menuOpen) { mutableStateOf(0) }

        // Restarts whenever OSD visibility or the menu state changes, running a fresh AutoHideOsd
        // built from the current values and onHideOsd.
        LaunchedEffect(osdVisible, menuOpen, AutoHideOsd(osdVisible, menuOpen, onHideOsd))

        // Keyed on Unit, so the focus request runs once when the screen enters composition and not
        // on later recompositions.
        LaunchedEffect(Unit, RequestPlayerFocus(rootFocus))

        /**
         * 播放器主区域：视频 + 加载遮罩 + 状态文案 + OSD + 操作提示 + PTZ 面板 + 快捷菜单。
         *
         * 快捷菜单打开用 fadeIn + scaleIn，关闭用 fadeOut + scaleOut。
         */
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .onKeyEvent(
                    PlayerKeyHandler(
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
        ) {
            // 视频与容器宽高比相差超过 12% 时需要铺底
            val maxW: Dp = maxWidth
            val maxH: Dp = maxHeight
            // Dividing Dp by Dp gives a plain Float width-to-height ratio, about 1.778 for a 16:9
            // screen.
            val boxAspect: Float = maxW / maxH
            val aspect = videoAspectRatio
            // Without a positive video ratio and a positive box ratio the underlay is skipped, so
            // an unknown aspect leaves plain black bars.
            val needsLetterbox = if (aspect != null && aspect > 0f && boxAspect > 0f) {
                // Relative gap against the box ratio: on a 16:9 box a 4:3 video gives |1.333 −
                // 1.778| / 1.778 ≈ 0.25, above 0.12, so it is letterboxed, while 16:10 gives about
                // 0.10 and is not.
                abs(aspect - boxAspect) / boxAspect > 0.12f
            } else {
                false
            }

            // 层 1：快照模糊铺底
            if (needsLetterbox && !snapshotUrl.isNullOrBlank() && !authToken.isNullOrBlank() && !serverUrl.isNullOrBlank()) {
                // The URL, token and server must all be non-blank as well, since the snapshot
                // request needs each of them.
                val context = LocalContext.current

                val snapshotFullUrl = remember(snapshotUrl, serverUrl) {
                    // Only trailing slashes on the server are removed, so a base ending in '/' and
                    // a path starting with '/' join with a single slash.
                    val base = serverUrl.trimEnd('/')
                    val path = snapshotUrl!!
                    // Any path starting with "http" (which includes "https") is taken as a full
                    // URL and used as given.
                    if (path.startsWith("http")) path else "$base$path"
                }

                // Kept across recompositions and fetched again only when the token changes, so
                // every snapshot request uses the loader for the current token.
                val authedImageLoader = remember(authToken) {
                    AuthenticatedImageLoader.get(context, authToken)
                }

                // Crop scales the snapshot to cover the whole box, so the blurred frame fills the
                // bars around the video drawn above it.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(snapshotFullUrl)
                        .transformations(SnapshotBlurTransformation())
                        .crossfade(400)
                        .build(),
                    contentDescription = null,
                    imageLoader = authedImageLoader,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )

                // A 0x66 alpha is about 40% black, which darkens the blur so the video and
                // overlays stand out.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x66000000))
                )
            }

            // 层 2：视频
            AndroidView(
                factory = PlayerViewFactory,
                modifier = Modifier.fillMaxSize(),
                update = AttachExoPlayer(exoPlayer)
            )

            // 层 3：加载遮罩
            AnimatedVisibility(
                visible = isLoading,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                BrandLoadingIndicator(dark = true)
            }

            // 层 4：状态文案，PTZ 状态优先
            val displayStatus: String = ptzStatus.ifBlank { statusText }
            // PTZ status wins over the general status: with ptzStatus blank and statusText set,
            // the general text shows in gray, and when both are blank nothing is drawn.
            if (displayStatus.isNotBlank()) {
                val statusColor = if (ptzStatus.isNotBlank()) AccentOrange else TextSecondary
                // The 160 dp top padding lies outside the background, and the whole padded box is
                // centred, so while loading the pill sits about 80 dp below centre, under the
                // indicator.
                Text(
                    text = displayStatus,
                    modifier = Modifier.align(Alignment.Center)
                        .padding(top = if (isLoading) 160.dp else 0.dp)
                        .background(
                            Color(0x99000000),
                            RoundedCornerShape(8.dp)
                        )
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    color = statusColor,
                    fontSize = 16.sp
                )
            }

            // 层 5：OSD 顶栏
            AnimatedVisibility(
                visible = osdVisible,
                modifier = Modifier.align(Alignment.TopStart)
                    .fillMaxWidth(),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                PlayerOsdBar(streamMode, ptzActive, cameraName, cameraIndex)
            }

            // 层 6：操作提示栏
            val showHints = osdVisible && !menuOpen && !ptzActive
            // Hints hide while the menu is open or PTZ is active, so they never show beside the
            // panels that use the same keys.
            AnimatedVisibility(
                visible = showHints,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(bottom = 32.dp),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Text(
                    text = "◀ ▶ Cambiar cámara  ·  OK Menú",
                    modifier = Modifier
                        .background(Color(0x99000000), RoundedCornerShape(8.dp))
                        .padding(horizontal = 18.dp, vertical = 8.dp),
                    color = Color(0xCCFFFFFF),
                    fontSize = 13.sp,
                )
            }

            // 层 7：PTZ 控制面板
            val showPtzPanel = ptzActive && osdVisible && !menuOpen
            // The PTZ pad and the menu share the CenterEnd slot with 60 dp end padding, and the
            // menuOpen check means only one of them is set visible at a time.
            AnimatedVisibility(
                visible = showPtzPanel,
                modifier = Modifier.align(Alignment.CenterEnd)
                    .padding(end = 60.dp),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                PtzRose(onPtzCommand)
            }

            // 层 8：快捷菜单
            val menuEnter = fadeIn(animationSpec = tween(180)) +
                    scaleIn(animationSpec = tween(180), initialScale = 0.90f)
            // Closing takes 120 ms against 180 ms for opening, and both scale between 90% and full
            // size.
            val menuExit = fadeOut(animationSpec = tween(120)) +
                    scaleOut(animationSpec = tween(120), targetScale = 0.90f)
            AnimatedVisibility(
                visible = menuOpen,
                modifier = Modifier.align(Alignment.CenterEnd)
                    .padding(end = 60.dp),
                enter = menuEnter,
                exit = menuExit,
            ) {
                // Only the labels are passed down; the actions stay in menuItems for the key
                // handler, and both use the same order.
                PlayerMenu(cameraName, menuItems.map { it.label }, selectedIndex.value)
            }
        }
    }
}

/** OSD top bar: camera name, its [i/n] place in the list, the stream mode and the PTZ badge. */
@Composable
fun PlayerOsdBar(streamMode: StreamMode, ptzActive: Boolean, cameraName: String, cameraIndex: String) {
    // The gradient fades from about 80% black at the top edge to transparent, keeping the white
    // text readable over bright video.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color(0xCC000000), Color.Transparent)))
            .padding(horizontal = 40.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One line only, so a long camera name cannot push the position, mode and PTZ badges onto
        // a second row.
        Text(cameraName, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        if (cameraIndex.isNotBlank()) {
            Text(cameraIndex, color = TextSecondary, fontSize = 16.sp)
        }
        // Shows the enum constant's name unchanged, with no translation or formatting.
        Text(
            streamMode.name,
            modifier = Modifier
                .background(Color(0x55FFFFFF), RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        if (ptzActive) {
            Text(
                "PTZ",
                modifier = Modifier
                    .background(AccentOrange, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws the menu only, with no focus or click handling; the highlight follows selectedIdx alone,
 * so an index outside the list highlights no row.
 */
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
            // Each row runs its own colour animation, so moving the selection fades the old row
            // out and the new one in over 140 ms.
            val rowBg by animateColorAsState(
                targetValue = if (focused) AccentBlue else Color.Transparent,
                animationSpec = tween(140),
                label = "player-menu-row-bg",
            )
            // A non-bouncing spring grows the selected row to 1.03× without overshoot.
            val rowScale by animateFloatAsState(
                targetValue = if (focused) 1.03f else 1f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
                label = "player-menu-row-scale",
            )
            // Scale is applied before the background, so the highlight pill grows with the text,
            // while the outer 3 dp vertical gap stays unscaled.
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

/**
 * Lays the buttons out as a cross, with zoom below, and each button passes one of "up", "down",
 * "left", "right", "zoom_in" or "zoom_out" to onCommand.
 */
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
            // The middle row is 44 + 8 + 40 + 8 + 44 = 144 dp wide, so the centred 44 dp up and
            // down buttons line up over this 40 dp gap at x = 72.
            Spacer(Modifier.size(40.dp))
            PtzBtn("▶", "right", onCommand)
        }
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) { PtzBtn("▼", "down", onCommand) }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Zoom buttons are 32 dp, smaller than the 44 dp default, which sets them apart from
            // the direction buttons.
            PtzBtn("−", "zoom_out", onCommand, size = 32.dp)
            PtzBtn("+", "zoom_in", onCommand, size = 32.dp)
        }
    }
}

/**
 * Sends its action string each time it is clicked, and tracks its own focus so the focused button
 * turns orange.
 */
@Composable
fun PtzBtn(label: String, action: String, onCommand: (String) -> Unit, size: Dp = 44.dp) {
    // Remembered for each button, so every button in the pad tracks its own focus.
    var focused by remember { mutableStateOf(false) }
    // Clipping comes before the background, so the fill is a circle, and the border draws the same
    // CircleShape outline.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (focused) AccentOrange else Color(0x55FFFFFF))
            .border(1.dp, if (focused) AccentOrange else Color(0x44FFFFFF), CircleShape)
            .onFocusChanged { focused = it.isFocused }
            .clickable { onCommand(action) },
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
