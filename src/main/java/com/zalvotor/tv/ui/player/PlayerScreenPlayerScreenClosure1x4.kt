package com.zalvotor.tv.ui.player

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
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
import com.zalvotor.tv.ui.theme.TextSecondary
import com.zalvotor.tv.util.SnapshotBlurTransformation
import kotlin.math.abs

/**
 * 播放器主区域：视频 + 加载遮罩 + 状态文案 + OSD + 操作提示 + PTZ 面板 + 快捷菜单。
 *
 * 快捷菜单打开用 fadeIn + scaleIn，关闭用 fadeOut + scaleOut。
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@SuppressLint("UnsafeOptInUsageError")
@Suppress("FunctionName")
internal class PlayerScreenPlayerScreenClosure1x4(
    private val videoAspectRatio: Float?,
    private val snapshotUrl: String?,
    private val authToken: String?,
    private val serverUrl: String?,
    private val isLoading: Boolean,
    private val ptzStatus: String,
    private val osdVisible: Boolean,
    private val menuOpen: Boolean,
    private val ptzActive: Boolean,
    private val exoPlayer: ExoPlayer,
    private val statusText: String,
    private val streamMode: StreamMode,
    private val cameraName: String,
    private val cameraIndex: String,
    private val onPtzCommand: (String) -> Unit,
    private val menuActions: List<MenuAction>,
    private val menuSelState: MutableState<Int>,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    override fun invoke(scope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        var dirty = changed
        if ((dirty and 14) == 0) {
            dirty =
                dirty or if (composer.changed(scope)) 4 else 2
        }
        if ((dirty and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1758268559,
                    dirty,
                    -1,
                    "com.zalvotor.tv.ui.player.PlayerScreen.<anonymous>.<anonymous> (PlayerScreen.kt:236)"
                )
            }

            // 视频与容器宽高比相差超过 12% 时需要铺底
            val maxW: Dp = scope.maxWidth
            val maxH: Dp = scope.maxHeight
            val boxAspect: Float = maxW / maxH
            val aspect = videoAspectRatio
            val needsLetterbox = if (aspect != null && aspect > 0f && boxAspect > 0f) {
                abs(aspect - boxAspect) / boxAspect > 0.12f
            } else {
                false
            }

            // 层 1：快照模糊铺底
            composer.startReplaceableGroup(-1937775251)
            if (needsLetterbox && !snapshotUrl.isNullOrBlank() && !authToken.isNullOrBlank() && !serverUrl.isNullOrBlank()) {
                val context = LocalContext.current
                
                val snapshotFullUrl = remember(snapshotUrl, serverUrl) {
                    val base = serverUrl.trimEnd('/')
                    val path = snapshotUrl!!
                    if (path.startsWith("http")) path else "$base$path"
                }

                val authedImageLoader = remember(authToken) {
                    AuthenticatedImageLoader.get(context, authToken)
                }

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
                
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0x66000000))
                )
            }
            composer.endReplaceableGroup()

            // 层 2：视频
            AndroidView(
                factory = PlayerScreenPlayerScreenClosure1x4x1,
                modifier = Modifier.fillMaxSize(),
                update = PlayerScreenPlayerScreenClosure1x4x2(exoPlayer)
            )

            // 层 3：加载遮罩
            AnimatedVisibility(
                visible = isLoading,
                modifier = with(scope) { Modifier.align(Alignment.Center) },
                enter = fadeIn(),
                exit = fadeOut(),
                content = `ComposableSingletons$PlayerScreenKt`.`lambda-1`
            )

            // 层 4：状态文案，PTZ 状态优先
            val displayStatus: String = ptzStatus.ifBlank { statusText }
            composer.startReplaceableGroup(-1937772447)
            if (displayStatus.isNotBlank()) {
                val statusColor = if (ptzStatus.isNotBlank()) AccentOrange else TextSecondary
                Text(
                    text = displayStatus,
                    modifier = with(scope) { Modifier.align(Alignment.Center) }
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
            composer.endReplaceableGroup()

            // 层 5：OSD 顶栏
            AnimatedVisibility(
                visible = osdVisible,
                modifier = with(scope) { Modifier.align(Alignment.TopStart) }
                    .fillMaxWidth(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = composableLambda(
                    composer, 1837574304, true,
                    PlayerScreenPlayerScreenClosure1x4x3(streamMode, ptzActive, cameraName, cameraIndex)
                )
            )

            // 层 6：操作提示栏
            val showHints = osdVisible && !menuOpen && !ptzActive
            AnimatedVisibility(
                visible = showHints,
                modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
                    .padding(bottom = 32.dp),
                enter = fadeIn(),
                exit = fadeOut(),
                content = `ComposableSingletons$PlayerScreenKt`.`lambda-2`
            )

            // 层 7：PTZ 控制面板
            val showPtzPanel = ptzActive && osdVisible && !menuOpen
            AnimatedVisibility(
                visible = showPtzPanel,
                modifier = with(scope) { Modifier.align(Alignment.CenterEnd) }
                    .padding(end = 60.dp),
                enter = fadeIn(),
                exit = fadeOut(),
                content = composableLambda(
                    composer, 1790192606, true,
                    PlayerScreenPlayerScreenClosure1x4x4(onPtzCommand)
                )
            )

            // 层 8：快捷菜单
            val menuEnter = fadeIn(animationSpec = tween(180)) +
                    scaleIn(animationSpec = tween(180), initialScale = 0.90f)
            val menuExit = fadeOut(animationSpec = tween(120)) +
                    scaleOut(animationSpec = tween(120), targetScale = 0.90f)
            AnimatedVisibility(
                visible = menuOpen,
                modifier = with(scope) { Modifier.align(Alignment.CenterEnd) }
                    .padding(end = 60.dp),
                enter = menuEnter,
                exit = menuExit,
                content = composableLambda(
                    composer, 1766501757, true,
                    PlayerScreenPlayerScreenClosure1x4x5(cameraName, menuActions, menuSelState)
                )
            )

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
