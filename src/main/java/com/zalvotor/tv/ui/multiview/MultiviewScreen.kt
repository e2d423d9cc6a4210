/*
 * Draws the multiview TV screen: a focused black box that sends every key event to
 * MultiviewKeyHandler and shows a loading state, an error text, or a grid or spotlight layout of
 * camera tiles, with a watermark and four overlays on top. Per-camera data (players, readiness,
 * retries, error reasons, recoveries, restart counts) arrives as maps and lists keyed by camera
 * id. It passes through the chosen layout to MultiviewAnimatedCell, which looks up its own
 * camera's entries and hands them to MultiviewCell. The highlighted row of each overlay is a
 * MutableState created here and shared by the key handler, which moves it, and the overlay
 * content, which draws it. spotlightNavTarget gives the D-pad moves over the same tile numbering
 * that MultiviewSpotlightLayout uses.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.data.api.Camera
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentRed
import com.zalvotor.tv.ui.theme.textMuted
import com.zalvotor.tv.util.UiSoundEffects
import kotlinx.coroutines.delay

/**
 * Shared amber for "RECONECTANDO…" texts and for the quality dot while a stream has restarted one
 * or two times.
 */
internal val ReconnectingAmber = Color(0xFFFFA726)

/**
 * The caller owns all stream state and passes it in. From the view model this screen reads only
 * focusedIdx and slowConnectionWarning, collected as lifecycle-aware State.
 */
@Composable
fun MultiviewScreen(
    uiState: MultiviewUiState,
    players: Map<Int, ExoPlayer>,
    playerReady: Map<Int, Boolean>,
    retryingIds: List<Int> = emptyList(),
    recoveredIds: List<Int> = emptyList(),
    restartCounts: Map<Int, Int> = emptyMap(),
    cellErrorReasons: Map<Int, String> = emptyMap(),
    viewModel: MultiviewViewModel,
    sound: UiSoundEffects? = null,
    onFullscreen: (Int) -> Unit,
    onBack: () -> Unit,
) {
    ZalvotorTvTheme {
        // Paired with the LaunchedEffect below, so the Box holds focus from the first frame and
        // its onKeyEvent receives the remote's keys.
        val focusRequester = remember { FocusRequester() }
        // The State object itself goes to the key handler, which can read the current index. Only
        // its value goes to the layouts.
        val focusedIdx = viewModel.focusedIdx.collectAsStateWithLifecycle()
        // The warning overlay is visible while this value is non-null.
        val slowWarning = viewModel.slowConnectionWarning.collectAsStateWithLifecycle()
        // Each overlay's highlighted row resets whenever that overlay opens or closes.
        val menuSel = remember(uiState.menuIdx) { mutableStateOf(0) }
        // The same MutableState instances go to MultiviewKeyHandler and to the overlay contents,
        // so a move made by a key press shows up directly in the drawn list.
        val pickerSel = remember(uiState.pickerOpen) { mutableStateOf(0) }
        val layoutSel = remember(uiState.layoutPickerOpen) { mutableStateOf(0) }
        // Counts every cell whose status is not "empty", so "add", "offline" and "error" cells
        // count too. For statuses [live, offline, add, empty] the result is 3. The value goes only
        // to the key handler.
        val activeCount = uiState.cells.count { it.status != "empty" }
        // Counts cells that have a camera, which is not the same as activeCount. With 3 cameras
        // and maxCells 4 this is true; with 4 of 4 it is false, and the menu loses its add row.
        val canAdd = uiState.cells.count { it.camera != null } < uiState.maxCells
        // OK handling in MultiviewKeyHandler dispatches on these exact labels, not on positions.
        // "Agregar otra cámara" appears only when canAdd is true, which shifts the later rows by
        // one, so any rename must also be made in MultiviewKeyHandler's when.
        val menuItems = buildList {
            add("Pantalla completa")
            add("Cambiar cámara")
            if (canAdd) add("Agregar otra cámara")
            add("Cambiar formato de grilla")
            add("Quitar cámara")
        }
        // Keyed on Unit, so focus is requested once, when the screen enters composition. Without
        // focus, the focusable Box never gets key events.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        // focusRequester comes before focusable so that the requester attaches to this Box's focus
        // target. The handler is rebuilt on every recomposition from the current uiState and
        // menuItems, so its labels and counts always match what is drawn.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(focusRequester)
                .focusable()
                .onKeyEvent(
                    MultiviewKeyHandler(
                        uiState, viewModel, sound, menuItems, onFullscreen, activeCount, onBack,
                        layoutSel, pickerSel, menuSel, focusedIdx,
                    )
                ),
        ) {
            // Branch order matters: isStarting wins over errorMessage. Only when neither is set
            // are the layouts and overlays composed, so no overlay can show during loading or over
            // an error.
            when {
                uiState.isStarting -> LoadingState()

                uiState.errorMessage != null -> {
                    Text(
                        uiState.errorMessage,
                        modifier = Modifier.align(Alignment.Center),
                        color = accentRed,
                        fontSize = 18.sp,
                    )
                }

                else -> {
                    // Both layouts receive the same per-camera data. Only the runtime type of
                    // layoutSpec decides which arrangement draws the tiles.
                    when (val spec = uiState.layoutSpec) {
                        is MvLayoutSpec.Grid -> MultiviewGridLayout(
                            spec = spec,
                            uiState = uiState,
                            players = players,
                            playerReady = playerReady,
                            retryingIds = retryingIds,
                            cellErrorReasons = cellErrorReasons,
                            recoveredIds = recoveredIds,
                            restartCounts = restartCounts,
                            focusedIdx = focusedIdx.value,
                        )
                        is MvLayoutSpec.Spotlight -> MultiviewSpotlightLayout(
                            spec = spec,
                            uiState = uiState,
                            players = players,
                            playerReady = playerReady,
                            retryingIds = retryingIds,
                            cellErrorReasons = cellErrorReasons,
                            recoveredIds = recoveredIds,
                            restartCounts = restartCounts,
                            focusedIdx = focusedIdx.value,
                        )
                    }
                    // Uses the same camera count as canAdd. When the text reads, for example, "4/4
                    // cámaras", the menu has no "Agregar otra cámara" row.
                    MultiviewWatermark(
                        "OK: opciones  ·  ${uiState.cells.count { it.camera != null }}/${uiState.maxCells} cámaras",
                        Modifier.align(Alignment.BottomEnd),
                    )
                    // Children of the Box draw in order, so the overlays below stack above the
                    // tiles and the watermark, with each later overlay drawn over the earlier
                    // ones.
                    AnimatedVisibility(
                        visible = slowWarning.value != null,
                        modifier = Modifier.align(Alignment.TopCenter).padding(top = 12.dp),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // The content is composed inside AnimatedVisibility, which keeps it on
                        // screen during the fade-out. By then slowWarning.value is already null,
                        // since that null is what starts the exit.
                        with(MultiviewSlowWarningContent(slowWarning)) { invoke() }
                    }
                    // The options menu shows while menuIdx is non-null. It lists the menuItems
                    // built above, so the labels drawn are exactly those the key handler matches
                    // on.
                    AnimatedVisibility(
                        visible = uiState.menuIdx != null,
                        modifier = Modifier.align(Alignment.Center),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // menuSel is keyed on menuIdx, so each opening of the menu starts with the
                        // first row highlighted.
                        with(MultiviewMenuOverlayContent(uiState, menuItems, menuSel)) { invoke() }
                    }
                    // The camera picker shows while pickerOpen is true. While it is open, no tile
                    // draws the focus border.
                    AnimatedVisibility(
                        visible = uiState.pickerOpen,
                        modifier = Modifier.align(Alignment.Center),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // pickerSel is keyed on pickerOpen and restarts at 0 each time the picker
                        // opens.
                        with(MultiviewPickerContent(uiState, pickerSel)) { invoke() }
                    }
                    // The layout picker shows while layoutPickerOpen is true. This flag is not
                    // passed to the cells, so the focused tile keeps its border under this
                    // overlay.
                    AnimatedVisibility(
                        visible = uiState.layoutPickerOpen,
                        modifier = Modifier.align(Alignment.Center),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // The view model is passed here because the layout picker content builds
                        // its options from it, not only from uiState.
                        with(MultiviewLayoutPickerContent(viewModel, uiState, layoutSel)) { invoke() }
                    }
                }
            }
        }
    }
}

/**
 * D-pad navigation in the spotlight layout. Index 0 is the main tile; the
 * thumbnails follow row by row. Returns null when the move leaves the grid.
 */
fun spotlightNavTarget(
    key: Key,
    idx: Int,
    thumbCols: Int,
    thumbRows: Int,
    focusableCount: Int,
): Int? {
    // Any index at or below 0 is treated as the main tile. From there only Right moves, to
    // thumbnail 1, and only when at least one thumbnail is focusable.
    if (idx <= 0) {
        return if (key == Key.DirectionRight && focusableCount > 1) 1 else null
    }
    // Thumbnails are numbered from 1, so subtracting 1 gives their row-major position in the
    // thumbnail grid. thumbCols must be positive, since the division and modulo by zero would
    // throw ArithmeticException.
    val thumbIdx = idx - 1
    // Example with thumbCols 2 and thumbRows 2: idx 3 gives thumbIdx 2, row 1, col 0.
    val row = thumbIdx / thumbCols
    val col = thumbIdx % thumbCols
    return when (key) {
        // Blocked at the last column. Otherwise it moves only if the next index is below
        // focusableCount: with focusableCount 5, idx 3 goes right to 4, while with 4 the move is
        // refused.
        Key.DirectionRight ->
            if (col >= thumbCols - 1) null else (idx + 1).takeIf { it < focusableCount }
        // From the first column, Left always returns to the main tile 0, from any row. With 2
        // columns, both idx 1 and idx 3 go to 0.
        Key.DirectionLeft -> if (col <= 0) 0 else idx - 1
        // Blocked on the last thumbnail row. Otherwise it jumps one row down (idx + thumbCols) if
        // that index exists. With 2×2 thumbnails and focusableCount 5, idx 2 goes to 4.
        Key.DirectionDown ->
            if (row >= thumbRows - 1) null else (idx + thumbCols).takeIf { it < focusableCount }
        // Up and Left never exceed the current index, so they need no focusableCount check. From
        // idx 3 with 2 columns, Up gives 1.
        Key.DirectionUp -> if (row > 0) idx - thumbCols else null
        else -> null
    }
}

// Staggered entrance: each cell fades and scales in 60 ms after the previous one.
@Composable
private fun MultiviewAnimatedCell(
    idx: Int,
    cell: MvCell?,
    entryKey: Any,
    players: Map<Int, ExoPlayer>,
    playerReady: Map<Int, Boolean>,
    retryingIds: List<Int>,
    cellErrorReasons: Map<Int, String>,
    recoveredIds: List<Int>,
    restartCounts: Map<Int, Int>,
    focusedIdx: Int,
    menuOpen: Boolean,
    pickerOpen: Boolean,
    modifier: Modifier,
) {
    // Null for a missing cell or a cell without a camera. Every lookup below then falls back to
    // "not ready", "not retrying", no reason and 0 restarts.
    val camId = cell?.camera?.id
    // Keyed on idx and entryKey, which the layouts set to their spec. Switching to a spec that is
    // not equal resets entered to false and replays the entrance.
    var entered by remember(idx, entryKey) { mutableStateOf(false) }
    LaunchedEffect(idx, entryKey) {
        // The delay grows with position: idx 0 appears at once and idx 5 after 300 ms, each then
        // running the 220 ms fade and scale.
        delay(idx * 60L)
        entered = true
    }
    // Until entered is true, the content is not composed. A tile's PlayerView is created only once
    // its stagger delay has passed.
    AnimatedVisibility(
        visible = entered,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(220)) +
            scaleIn(animationSpec = tween(220), initialScale = 0.92f),
    ) {
        val player = if (camId != null) players[camId] else null
        // A camera missing from playerReady counts as not ready, so the connecting overlay shows.
        val isReady = if (camId != null) playerReady[camId] == true else false
        val isRetrying = camId != null && retryingIds.contains(camId)
        val errorReason = if (camId != null) cellErrorReasons[camId] else null
        val isRecovered = camId != null && recoveredIds.contains(camId)
        // A camera missing from restartCounts gets 0, which keeps its quality dot hidden.
        val restartCount = camId?.let { restartCounts[it] } ?: 0
        // A tile shows as focused only when focusedIdx equals its position and neither the menu
        // nor the camera picker is open.
        MultiviewCell(
            cell = cell,
            player = player,
            isReady = isReady,
            isFocused = focusedIdx == idx && !menuOpen && !pickerOpen,
            modifier = Modifier.fillMaxSize(),
            isRetrying = isRetrying,
            errorReason = errorReason,
            isRecovered = isRecovered,
            restartCount = restartCount,
        )
    }
}

/**
 * Lays out spec.rows equal-height rows of spec.cols equal-width tiles, with 4 dp gaps and 4 dp
 * padding around the whole grid.
 */
@Composable
private fun MultiviewGridLayout(
    spec: MvLayoutSpec.Grid,
    uiState: MultiviewUiState,
    players: Map<Int, ExoPlayer>,
    playerReady: Map<Int, Boolean>,
    retryingIds: List<Int>,
    cellErrorReasons: Map<Int, String>,
    recoveredIds: List<Int>,
    restartCounts: Map<Int, Int>,
    focusedIdx: Int,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        for (r in 0 until spec.rows) {
            Row(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                for (c in 0 until spec.cols) {
                    // Row-major numbering: with 3 columns, row 1 and column 2 give idx 5. This is
                    // the index that the cells list and focusedIdx use.
                    val idx = spec.cols * r + c
                    // getOrNull gives null for positions past the end of the cells list, and
                    // MultiviewCell draws such a tile as an empty frame.
                    MultiviewAnimatedCell(
                        idx = idx,
                        cell = uiState.cells.getOrNull(idx),
                        entryKey = spec,
                        players = players,
                        playerReady = playerReady,
                        retryingIds = retryingIds,
                        cellErrorReasons = cellErrorReasons,
                        recoveredIds = recoveredIds,
                        restartCounts = restartCounts,
                        focusedIdx = focusedIdx,
                        menuOpen = uiState.menuIdx != null,
                        pickerOpen = uiState.pickerOpen,
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
            }
        }
    }
}

/**
 * Splits the width between the main tile (idx 0) and a thumbnail column by spec.mainFraction. For
 * example, 0.7 gives about 70/30 before gaps. Because both weights must be positive, mainFraction
 * has to lie strictly between 0 and 1.
 */
@Composable
private fun MultiviewSpotlightLayout(
    spec: MvLayoutSpec.Spotlight,
    uiState: MultiviewUiState,
    players: Map<Int, ExoPlayer>,
    playerReady: Map<Int, Boolean>,
    retryingIds: List<Int>,
    cellErrorReasons: Map<Int, String>,
    recoveredIds: List<Int>,
    restartCounts: Map<Int, Int>,
    focusedIdx: Int,
) {
    val menuOpen = uiState.menuIdx != null
    val pickerOpen = uiState.pickerOpen
    Row(
        modifier = Modifier.fillMaxSize().padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The main tile always maps to cells[0], matching index 0 in spotlightNavTarget.
        MultiviewAnimatedCell(
            idx = 0,
            cell = uiState.cells.getOrNull(0),
            entryKey = spec,
            players = players,
            playerReady = playerReady,
            retryingIds = retryingIds,
            cellErrorReasons = cellErrorReasons,
            recoveredIds = recoveredIds,
            restartCounts = restartCounts,
            focusedIdx = focusedIdx,
            menuOpen = menuOpen,
            pickerOpen = pickerOpen,
            modifier = Modifier.weight(spec.mainFraction).fillMaxHeight(),
        )
        Column(
            modifier = Modifier.weight(1f - spec.mainFraction).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            for (r in 0 until spec.thumbRows) {
                Row(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    for (c in 0 until spec.thumbCols) {
                        // The +1 skips the main tile. With thumbCols 2, row 1 and column 0 give
                        // idx 3, the same numbering spotlightNavTarget assumes.
                        val idx = spec.thumbCols * r + c + 1
                        MultiviewAnimatedCell(
                            idx = idx,
                            cell = uiState.cells.getOrNull(idx),
                            entryKey = spec,
                            players = players,
                            playerReady = playerReady,
                            retryingIds = retryingIds,
                            cellErrorReasons = cellErrorReasons,
                            recoveredIds = recoveredIds,
                            restartCounts = restartCounts,
                            focusedIdx = focusedIdx,
                            menuOpen = menuOpen,
                            pickerOpen = pickerOpen,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a semi-transparent pill with the brand icon and a hint text. The screen places it at the
 * bottom-right corner.
 */
@Composable
private fun MultiviewWatermark(hint: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .padding(12.dp)
            .background(Color(0x66000000), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 14 dp height with ContentScale.Fit keeps the icon's aspect ratio, whatever its
        // intrinsic size.
        Image(
            painter = painterResource(R.drawable.zalvotor_icon_white),
            contentDescription = "Zalvotor",
            contentScale = ContentScale.Fit,
            modifier = Modifier.height(14.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = hint,
            color = Color(0x99FFFFFF),
            fontSize = 12.sp,
        )
    }
}

/**
 * Preview with a sample hint string, anchored bottom-right as on the real screen.
 */
@Preview
@Composable
private fun MultiviewWatermarkPreview() {
    Box(Modifier.fillMaxSize()) {
        MultiviewWatermark("OK: opciones  ·  4/6 cámaras", Modifier.align(Alignment.BottomEnd))
    }
}

/**
 * Shown for the whole screen while uiState.isStarting is true, before any tile is composed.
 */
@Composable
private fun LoadingState() {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            BrandLoadingIndicator()
            Spacer(Modifier.height(16.dp))
            Text("Iniciando streams…", color = textMuted, fontSize = 16.sp)
        }
    }
}

/**
 * Chooses what a tile shows from its status string: nothing for null or "empty", a "+" prompt for
 * "add", a no-signal or reconnecting text for "offline" or "error", and for any other status the
 * video or a spinner. A quality dot and a recovered badge are drawn over all of these. clip comes
 * before background so the fill follows the rounded corners. The border is thicker and
 * accent-colored only when focused.
 */
@Composable
fun MultiviewCell(
    cell: MvCell?,
    player: ExoPlayer?,
    isReady: Boolean,
    isFocused: Boolean,
    modifier: Modifier,
    isRetrying: Boolean = false,
    errorReason: String? = null,
    isRecovered: Boolean = false,
    // How many times this cell's stream has auto-restarted; 0 keeps the quality dot hidden.
    restartCount: Int = 0,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFF0D1520))
            .then(
                if (isFocused) Modifier.border(2.5.dp, accentBlue, RoundedCornerShape(4.dp))
                else Modifier.border(0.5.dp, Color(0x33FFFFFF), RoundedCornerShape(4.dp))
            ),
    ) {
        when {
            // Only the background and border are drawn, so an empty slot still shows its outline.
            cell == null || cell.status == "empty" -> Unit

            cell.status == "add" -> {
                Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "+",
                        color = if (isFocused) accentBlue else Color(0x66FFFFFF),
                        fontSize = 40.sp,
                    )
                    Text(
                        "Agregar cámara",
                        color = if (isFocused) accentBlue else Color(0x66FFFFFF),
                        fontSize = 12.sp,
                    )
                }
            }

            // The text depends on isRetrying. The error reason appears only while retrying and
            // only when it is not blank, cut to one line.
            cell.status == "offline" || cell.status == "error" -> {
                Column(
                    Modifier.align(Alignment.Center).fillMaxWidth().padding(horizontal = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (isRetrying) {
                        Text("RECONECTANDO…", color = ReconnectingAmber, fontSize = 11.sp)
                        if (!errorReason.isNullOrBlank()) {
                            Text(
                                text = errorReason,
                                color = Color(0xAAFFFFFF),
                                fontSize = 9.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    } else {
                        Text("SIN SEÑAL", color = Color(0x88FF4444), fontSize = 11.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = cell.camera?.name ?: "",
                        color = textMuted,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            else -> {
                // Any status not listed above is treated as a stream. Without a player for the
                // camera, only a spinner is drawn.
                if (player != null) {
                    // factory runs once, when the view is first created, and hides the player
                    // controls. update runs on later recompositions too and assigns the current
                    // player, so a new ExoPlayer for the same tile attaches to the existing
                    // PlayerView.
                    AndroidView(
                        factory = { context -> PlayerView(context).apply { useController = false } },
                        modifier = Modifier.fillMaxSize(),
                        update = { view -> view.player = player },
                    )
                    // Connecting overlay until this cell's stream reports ready.
                    if (!isReady) {
                        Column(
                            Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            BrandLoadingIndicator(Modifier.size(22.dp), true, false)
                            Spacer(Modifier.height(6.dp))
                            // A player that failed stays in its cell until the retry reloads it.
                            if (isRetrying) {
                                // Same reconnect text as the offline branch, one size smaller
                                // because it sits under the spinner on top of the video.
                                Text("RECONECTANDO…", color = ReconnectingAmber, fontSize = 10.sp)
                                if (!errorReason.isNullOrBlank()) Text(errorReason, color = Color(0xAAFFFFFF), fontSize = 9.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            } else {
                                Text("Conectando…", color = textMuted, fontSize = 10.sp)
                            }
                        }
                    }
                    // Camera name overlay (bottom-left)
                    Text(
                        text = cell.camera?.name ?: "",
                        color = Color(0xCCFFFFFF),
                        fontSize = 11.sp,
                        maxLines = 1,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(6.dp)
                            .background(Color(0x88000000), RoundedCornerShape(3.dp))
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                    )
                } else {
                    // This branch shows neither the camera name nor any status text, only the
                    // centered spinner.
                    BrandLoadingIndicator(Modifier.align(Alignment.Center).size(24.dp), true, false)
                }
            }
        }
        // Connection-quality dot (top-end), shown once the stream has restarted at least once.
        if (cell?.camera != null && restartCount > 0) {
            // Drawn after the status branches, so it sits above the video. It needs both a camera
            // and at least one restart.
            QualityDot(
                restartCount = restartCount,
                modifier = Modifier.align(Alignment.TopEnd).padding(6.dp),
            )
        }
        // Recovered badge overlay, fading in and out over the cell.
        AnimatedVisibility(
            visible = isRecovered,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.Center),
        ) {
            // isRecovered is computed from a camera id, so the badge can show only on tiles that
            // have a camera.
            Text(
                text = "RECUPERADO",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(Color(0xCC000000), RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }
    }
}

// Badge "Reconectado" mostrado dentro de un AnimatedVisibility: a variant of the cell's
// "RECUPERADO" badge that the cell does not draw.
internal val ReconnectedBadge: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        modifier = Modifier
            .background(Color(0xCC22C55E), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        text = "✓ Reconectado",
        color = Color.White,
        fontSize = 12.sp
    )
}

/**
 * Connection-quality dot for a multiview cell: amber for up to two
 * auto-restarts, red beyond that.
 */
@Composable
private fun QualityDot(restartCount: Int, modifier: Modifier = Modifier) {
    // One or two restarts give amber and three or more give red. For example, restartCount 2 is
    // amber and 3 is red.
    val color = if (restartCount <= 2) ReconnectingAmber else Color(0xFFEF4444)
    Box(
        modifier = modifier
            .size(9.dp)
            .background(color, CircleShape),
    )
}

// Selectable row highlight: animated accent background and a slight scale-up when selected.
@Composable
private fun Modifier.animatedSelectableRow(selected: Boolean, accent: Color): Modifier {
    // The background fades between the accent color and transparent over 140 ms.
    val bg by animateColorAsState(
        targetValue = if (selected) accent else Color.Transparent,
        animationSpec = tween(140),
        label = "row-bg",
    )
    // A non-bouncing spring grows the selected row to 103%.
    val scale by animateFloatAsState(
        targetValue = if (selected) 1.03f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 400f),
        label = "row-scale",
    )
    // scale is applied before the background, so the highlight and everything after it in the
    // chain (the inner padding and text) grow together. Padding placed earlier by the caller keeps
    // its size.
    return this
        .scale(scale)
        .background(bg, RoundedCornerShape(8.dp))
}

/**
 * Draws a fixed 360 dp panel with an optional title and one row per item, highlighting the row at
 * selectedIdx. An index outside the list highlights no row, and the list does not scroll.
 */
@Composable
fun OverlayList(title: String, items: List<String>, selectedIdx: Int) {
    Column(
        modifier = Modifier
            .width(360.dp)
            .background(Color(0xF2111927), RoundedCornerShape(16.dp))
            .padding(24.dp),
    ) {
        // A blank title drops both the heading and its spacer, so the rows start at the top of the
        // panel.
        if (title.isNotBlank()) {
            Text(
                title,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
        }
        items.forEachIndexed { i, label ->
            val isSel = i == selectedIdx
            Text(
                text = label,
                color = if (isSel) Color.White else Color(0xAAFFFFFF),
                fontSize = 16.sp,
                fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .animatedSelectableRow(isSel, accentBlue)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            )
        }
        Spacer(Modifier.height(8.dp))
        Text("BACK para cancelar", color = Color(0x66FFFFFF), fontSize = 11.sp)
    }
}

/**
 * Shows the cameras that can be picked, or a message when the list is empty. The panel is capped
 * at 500 dp tall, and the LazyColumn scrolls inside that limit.
 */
@Composable
fun CameraPicker(cameras: List<Camera>, selectedIdx: Int) {
    Column(
        modifier = Modifier
            .width(420.dp)
            .heightIn(max = 500.dp)
            .background(Color(0xF2111927), RoundedCornerShape(16.dp))
            .padding(24.dp),
    ) {
        Text(
            "Elegí una cámara",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        if (cameras.isEmpty()) {
            Text("No hay más cámaras disponibles", color = textMuted, fontSize = 14.sp)
        } else {
            val listState = rememberLazyListState()
            // Whenever selectedIdx changes, scroll the list so the highlighted row stays on screen.
            LaunchedEffect(selectedIdx) {
                // The bounds check skips scrolling for an index outside the list, such as one left
                // over after the list shrinks.
                if (selectedIdx in cameras.indices) {
                    listState.animateScrollToItem(selectedIdx)
                }
            }
            LazyColumn(state = listState) {
                // Items are keyed by camera id. Compose requires these keys to be unique within
                // the list, so duplicate ids would fail at runtime.
                itemsIndexed(cameras, key = { _, cam -> cam.id }) { i, cam ->
                    val isSel = i == selectedIdx
                    Text(
                        text = cam.name ?: "",
                        color = if (isSel) Color.White else Color(0xAAFFFFFF),
                        fontSize = 15.sp,
                        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 3.dp)
                            .animatedSelectableRow(isSel, accentBlue)
                            .padding(horizontal = 14.dp, vertical = 11.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("BACK para cancelar", color = Color(0x66FFFFFF), fontSize = 11.sp)
    }
}

/**
 * Draws one row per (layout key, allowed) pair. It adds a check mark to the row whose key equals
 * current, and dims rows that are not allowed and marks them with a lock. This composable only
 * draws; choosing a layout is handled elsewhere.
 */
@Composable
fun LayoutPicker(
    options: List<Pair<String, Boolean>>,
    current: String?,
    selectedIdx: Int,
) {
    Column(
        modifier = Modifier
            .width(380.dp)
            .background(Color(0xF2111927), RoundedCornerShape(16.dp))
            .padding(24.dp),
    ) {
        Text(
            "Elegí un formato",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        options.forEachIndexed { i, (key, allowed) ->
            val isSel = i == selectedIdx
            val isCurrent = key == current
            // A key missing from MULTIVIEW_LAYOUTS is not an error: the row shows the raw key.
            val spec = MULTIVIEW_LAYOUTS[key]
            // Grid labels read "rows×cols", for example "2×3". Spotlight labels count the
            // thumbnails, so 2 columns by 2 rows give "1 grande + 4".
            val label = when (spec) {
                is MvLayoutSpec.Grid -> "${spec.rows}×${spec.cols}"
                is MvLayoutSpec.Spotlight -> "1 grande + ${spec.thumbCols * spec.thumbRows}"
                null -> key
            }
            // Falls back to 1 when the key has no spec. The count feeds only the plan message
            // below.
            val cellCount = spec?.cells ?: 1
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp)
                    .animatedSelectableRow(isSel, if (allowed) accentBlue else Color(0x33FFFFFF))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        label + if (isCurrent) "  ✓" else "",
                        color = when {
                            !allowed -> Color(0x55FFFFFF)   // plan-locked: clearly not selectable
                            isSel -> Color.White
                            else -> Color(0xAAFFFFFF)
                        },
                        fontSize = 15.sp,
                        fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal,
                    )
                    // Shown only for rows that are not allowed. For a layout with 5 cells it reads
                    // "Necesitás hasta 5 cámaras en tu plan".
                    if (!allowed) {
                        Text(
                            "Necesitás hasta $cellCount cámaras en tu plan",
                            color = Color(0x55FFFFFF),
                            fontSize = 11.sp,
                        )
                    }
                }
                if (!allowed) {
                    Text(text = "🔒", fontSize = 14.sp)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("BACK para cancelar", color = Color(0x66FFFFFF), fontSize = 11.sp)
    }
}
