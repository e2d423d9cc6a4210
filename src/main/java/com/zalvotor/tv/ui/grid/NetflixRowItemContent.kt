package com.zalvotor.tv.ui.grid

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

import com.zalvotor.tv.data.api.Camera

import kotlinx.coroutines.delay

/** Cards of a row's first view that enter one after another. */
private const val STAGGERED_CARDS = 5

/**
 * Per-item content of a Netflix row: the first card takes the focus requester, the other cards
 * fade and scale in once their launched effect marks them visible.
 */
internal class NetflixRowItemContent(
    private val items: List<Camera>,
    private val firstCardFocusRequester: FocusRequester?,
    private val authToken: String,
    private val serverUrl: String,
    private val onCameraClick: (Camera) -> Unit,
    private val onCameraFocus: (Camera) -> Unit,
    private val onToggleFavorite: ((Camera) -> Unit)?,
    private val column: ColumnScope,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val camera = items[index]

        // Only index 0 gets the requester and skips the entrance animation, so it is composed
        // immediately and can take focus.
        if (index == 0 && firstCardFocusRequester != null) {
            NetflixCameraCard(
                camera = camera,
                authToken = authToken,
                serverUrl = serverUrl,
                onClick = { onCameraClick(camera) },
                onFocus = { onCameraFocus(camera) },
                focusRequester = firstCardFocusRequester,
                onToggleFavorite = onToggleFavorite?.let { cb -> { cb(camera) } },
            )
        } else {
            // Keyed on camera.id so a different camera in this slot starts hidden again.
            var cardVisible by remember(camera.id) {
                mutableStateOf(false)
            }
            // Runs once per camera.id; a recomposition with the same camera does not replay the
            // entrance.
            LaunchedEffect(camera.id) {
                // Staggers the entrances of the row's first cards by position, e.g. index 4 appears
                // after 200 ms; a card further along, reached by scrolling, shows at once.
                delay(if (index < STAGGERED_CARDS) index * 50L else 0L)
                cardVisible = true
            }
            // While hidden, the card is not composed, so it cannot receive focus yet.
            column.AnimatedVisibility(
                visible = cardVisible,
                enter = fadeIn(animationSpec = tween(220)) + scaleIn(
                    animationSpec = tween(220),
                    initialScale = 0.9f,
                ),
            ) {
                NetflixCameraCard(
                    camera = camera,
                    authToken = authToken,
                    serverUrl = serverUrl,
                    onClick = { onCameraClick(camera) },
                    onFocus = { onCameraFocus(camera) },
                    focusRequester = null,
                    onToggleFavorite = onToggleFavorite?.let { cb -> { cb(camera) } },
                )
            }
        }
    }
}
