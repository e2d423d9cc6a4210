/*
 * Draws the TV settings screen and drives it from the remote through one focusable root box, not
 * through per-row focus. focusedIndex points into focusPath, the ordered list of selectable rows.
 * Each row is marked selected by comparing its item with the item at focusedIndex, and OK
 * dispatches on that same item to the caller's callbacks. Effects keep the index in range when the
 * path changes length, scroll the selected row into view through a per-item
 * BringIntoViewRequester, and retry taking focus at start. SettingRow renders each row with
 * animated colors, a staggered entry, and a loading, switch or hint trailer.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package com.zalvotor.tv.ui.settings

import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.zalvotor.tv.R
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.*
import com.zalvotor.tv.util.ConnectionDiagnostics
import com.zalvotor.tv.util.UiSoundEffects

import kotlinx.coroutines.delay

/**
 * All data comes in as parameters and every user action goes out through a callback. The screen
 * itself keeps only the focus index, the scroll position and animation state. sound defaults to
 * null, in which case every tick and confirm call is skipped.
 */
@Composable
fun SettingsScreen(
    serverUrl: String,
    versionName: String,
    versionCode: Int,
    updateState: UpdateState,
    connectionCheckState: ConnectionCheckState,
    autoStartEnabled: Boolean,
    soundAlertsEnabled: Boolean,
    uiSoundEnabled: Boolean,
    sound: UiSoundEffects? = null,
    onChangeServer: () -> Unit,
    onToggleAutoStart: () -> Unit,
    onToggleSoundAlerts: () -> Unit,
    onToggleUiSound: () -> Unit,
    onCheckUpdate: () -> Unit,
    onStartUpdate: (String, String) -> Unit,
    onOpenInstallPermissionSettings: () -> Unit,
    onCheckConnection: () -> Unit,
    onLogout: () -> Unit,
    onBack: () -> Unit
) {
    ZalvotorTvTheme {
        // This is the only focus target on the screen. Rows are never focused themselves, so all
        // key events arrive at the root box.
        val rootFocusRequester = remember { FocusRequester() }
        // This indexes focusPath rather than SettingsFocusItem, so the same index can name a
        // different row once the path changes.
        var focusedIndex by remember { mutableStateOf(0) }
        val scrollState = rememberScrollState()
        // One requester per enum entry, created once and keyed by item. A row keeps its requester
        // when UPDATE_ACTION appears and the indices after it shift.
        val itemRequesters = remember { SettingsFocusItem.entries.associateWith { BringIntoViewRequester() } }
        // These three states get an actionable update row. The same three are the non-empty
        // branches of updateAction and of the UPDATE_ACTION key handling.
        val updateRowVisible = updateState is UpdateState.Available ||
            updateState is UpdateState.NeedsInstallPermission ||
            updateState is UpdateState.DownloadError
        // Rebuilt only when updateRowVisible changes. With the row hidden the path holds 7 items
        // and CONNECTION_CHECK sits at index 5. Showing the row inserts UPDATE_ACTION at 5 and
        // pushes CONNECTION_CHECK to 6 and LOGOUT to 7.
        val focusPath = remember(updateRowVisible) { buildList {
            add(SettingsFocusItem.SERVER)
            add(SettingsFocusItem.AUTO_START)
            add(SettingsFocusItem.SOUND_ALERTS)
            add(SettingsFocusItem.UI_SOUND)
            add(SettingsFocusItem.UPDATE)
            if (updateRowVisible) add(SettingsFocusItem.UPDATE_ACTION)
            add(SettingsFocusItem.CONNECTION_CHECK)
            add(SettingsFocusItem.LOGOUT)
        } }

        // Runs when the path length changes. If LOGOUT is selected at index 7 and the update row
        // disappears, the index is clamped to 6, which is LOGOUT in the shorter list. A growing
        // path is not adjusted, so an index of 5 that named CONNECTION_CHECK then names the new
        // UPDATE_ACTION row. coerceAtLeast(0) keeps the range valid for coerceIn, which throws
        // when its minimum exceeds its maximum.
        LaunchedEffect(focusPath.size) {
            focusedIndex = focusedIndex.coerceIn(0, (focusPath.size - 1).coerceAtLeast(0))
        }

        // Restarts on every index or path change and scrolls the selected row into the visible
        // part of the scrolling column. A stale index or a missing requester simply skips the
        // scroll.
        LaunchedEffect(focusedIndex, focusPath) {
            val item = focusPath.getOrNull(focusedIndex) ?: return@LaunchedEffect
            val requester = itemRequesters[item] ?: return@LaunchedEffect
            requester.bringIntoView()
        }

        // Runs once when the screen enters composition and requests root focus three times: after
        // 50 ms, then after two gaps of 120 ms, so at about 50, 170 and 290 ms. runCatching drops
        // any exception from a request made before the focus node is ready.
        LaunchedEffect(Unit) {
            repeat(3) {
                delay(if (it == 0) 50 else 120)
                runCatching { rootFocusRequester.requestFocus() }
            }
        }

        // focusRequester comes before focusable so the requester attaches to this focus target.
        // The background fills the whole box, and the trailing padding only insets the content.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(loginBg)
                .focusRequester(rootFocusRequester)
                .focusable()
                .onKeyEvent { event ->
                    if (event.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onKeyEvent false
                    // Only native ACTION_DOWN events get here. A held key sends repeated
                    // ACTION_DOWN events, so holding Up or Down keeps moving the selection.
                    when (event.key) {
                        Key.DirectionUp -> {
                            sound?.tick()
                            // Wraps around. Adding the size first keeps the remainder
                            // non-negative: from index 0 with 8 rows, (0 - 1 + 8) % 8 = 7, the
                            // LOGOUT row.
                            focusedIndex = (focusedIndex - 1 + focusPath.size) % focusPath.size
                            true
                        }
                        Key.DirectionDown -> {
                            sound?.tick()
                            // Wraps from the last row to the first: with 8 rows, (7 + 1) % 8 = 0,
                            // the SERVER row.
                            focusedIndex = (focusedIndex + 1) % focusPath.size
                            true
                        }
                        Key.DirectionCenter, Key.Enter -> {
                            // Dispatches on the item at the focused index. null covers an index
                            // outside the path, and the key is consumed in every case.
                            when (focusPath.getOrNull(focusedIndex)) {
                                SettingsFocusItem.SERVER -> { sound?.confirm(); onChangeServer() }
                                SettingsFocusItem.AUTO_START -> { sound?.confirm(); onToggleAutoStart() }
                                SettingsFocusItem.SOUND_ALERTS -> { sound?.confirm(); onToggleSoundAlerts() }
                                SettingsFocusItem.UI_SOUND -> { sound?.confirm(); onToggleUiSound() }
                                SettingsFocusItem.UPDATE -> { sound?.confirm(); onCheckUpdate() }
                                SettingsFocusItem.UPDATE_ACTION -> {
                                    // The confirm sound plays before the state check, so it also
                                    // sounds when no branch below runs.
                                    sound?.confirm()
                                    when (updateState) {
                                        is UpdateState.Available -> updateState.apkUrl?.let {
                                            // An Available state with a null apkUrl starts
                                            // nothing.
                                            onStartUpdate(it, updateState.versionName)
                                        }
                                        is UpdateState.NeedsInstallPermission -> onOpenInstallPermissionSettings()
                                        is UpdateState.DownloadError -> onStartUpdate(
                                            updateState.apkUrl,
                                            updateState.versionName,
                                        )
                                        else -> Unit
                                    }
                                }
                                SettingsFocusItem.CONNECTION_CHECK -> { sound?.confirm(); onCheckConnection() }
                                SettingsFocusItem.LOGOUT -> { sound?.confirm(); onLogout() }
                                null -> Unit
                            }
                            true
                        }
                        // Only Back is consumed here. Escape falls through to the else branch and
                        // is returned unhandled.
                        Key.Back -> {
                            onBack()
                            true
                        }
                        else -> false
                    }
                }
                .padding(48.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A centered column at 92 % of the width, capped at 640 dp and scrolled by
            // scrollState. verticalScroll sits before padding, so the padding scrolls along with
            // the rows.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth(0.92f)
                    .widthIn(max = 640.dp)
                    .fillMaxHeight()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 32.dp, vertical = 16.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.zalvotor_logo_lockup_color),
                    contentDescription = "Zalvotor",
                    modifier = Modifier.height(26.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = "Ajustes",
                    color = loginTextDark,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Black
                )
                Spacer(Modifier.height(24.dp))

                // Section labels and spacers are not in focusPath; only SettingRow items can be
                // selected.
                SectionLabel("CONEXIÓN")
                // No entryIndex is passed, so this row uses the default 0 and starts its entry
                // animation with no delay.
                SettingRow(
                    icon = painterResource(R.drawable.ic_server),
                    title = "Servidor",
                    subtitle = serverUrl,
                    hint = "OK · Cambiar servidor",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.SERVER,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.SERVER]
                )

                Spacer(Modifier.height(12.dp))
                SectionLabel("INICIO Y ALERTAS")
                val autoStartSubtitle = if (autoStartEnabled) {
                    "Activado — la app arranca sola al encender el TV"
                } else {
                    "Desactivado"
                }
                // entryIndex delays the entry animation by 45 ms per step. The rows use 0 to 7, so
                // the last one waits 315 ms. toggled makes the row show a read-only switch.
                SettingRow(
                    icon = painterResource(R.drawable.ic_power),
                    title = "Inicio automático",
                    subtitle = autoStartSubtitle,
                    hint = "OK · " + if (autoStartEnabled) "Desactivar" else "Activar",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.AUTO_START,
                    toggled = autoStartEnabled,
                    entryIndex = 1,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.AUTO_START]
                )

                Spacer(Modifier.height(12.dp))
                val soundAlertsSubtitle = if (soundAlertsEnabled) {
                    "Activado — suena en Multiview cuando una cámara se desconecta"
                } else {
                    "Desactivado"
                }
                SettingRow(
                    icon = painterResource(R.drawable.ic_bell),
                    title = "Aviso sonoro de cámara desconectada",
                    subtitle = soundAlertsSubtitle,
                    hint = "OK · " + if (soundAlertsEnabled) "Desactivar" else "Activar",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.SOUND_ALERTS,
                    toggled = soundAlertsEnabled,
                    entryIndex = 2,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.SOUND_ALERTS]
                )

                Spacer(Modifier.height(12.dp))
                val uiSoundSubtitle = if (uiSoundEnabled) {
                    "Activado — un tick al moverte y un sonido al confirmar con OK"
                } else {
                    "Desactivado"
                }
                SettingRow(
                    icon = painterResource(R.drawable.ic_volume),
                    title = "Sonido de navegación",
                    subtitle = uiSoundSubtitle,
                    hint = "OK · " + if (uiSoundEnabled) "Desactivar" else "Activar",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.UI_SOUND,
                    toggled = uiSoundEnabled,
                    entryIndex = 3,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.UI_SOUND]
                )

                Spacer(Modifier.height(12.dp))
                SectionLabel("SISTEMA")
                // Checking, together with Downloading, drives the row's loading indicator.
                val checking = updateState is UpdateState.Checking
                // The else branch covers the remaining states, including Idle, and shows the
                // installed version and build, for example Versión actual: v1.2.0 (build 3).
                SettingRow(
                    icon = painterResource(R.drawable.ic_refresh),
                    title = "Actualización",
                    subtitle = when (updateState) {
                        is UpdateState.Checking -> "Buscando…"
                        is UpdateState.Available -> "Disponible v${updateState.versionName}"
                        is UpdateState.UpToDate -> "Estás en la última versión ✓"
                        is UpdateState.Downloading -> {
                            // A negative progress is shown without a percentage. A progress of 42
                            // becomes Descargando… 42%.
                            val pct = updateState.progress
                            if (pct >= 0) "Descargando… $pct%" else "Descargando…"
                        }
                        is UpdateState.NeedsInstallPermission ->
                            "Disponible v${updateState.versionName}"
                        is UpdateState.DownloadError ->
                            "Disponible v${updateState.versionName}"
                        is UpdateState.Error -> updateState.message
                        else -> "Versión actual: v$versionName (build $versionCode)"
                    },
                    hint = "OK · Buscar actualización",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.UPDATE,
                    loading = checking || updateState is UpdateState.Downloading,
                    entryIndex = 4,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.UPDATE]
                )
                // Shown under the same flag that adds UPDATE_ACTION to focusPath, so the row is
                // selectable exactly when it is drawn.
                if (updateRowVisible) {
                    Spacer(Modifier.height(12.dp))
                    // Fila accionable consolidada: una sola fila que cubre tres
                    // sub-estados (Available / NeedsInstallPermission /
                    // DownloadError).
                    val updateAction =
                        when (updateState) {
                            is UpdateState.Available -> UpdateActionContent(
                                title = "Actualizar ahora",
                                subtitle = if (updateState.mandatory) {
                                    "ACTUALIZACIÓN OBLIGATORIA — v${updateState.versionName}"
                                } else {
                                    "Descargar e instalar v${updateState.versionName}"
                                },
                                hint = "OK · Descargar",
                                danger = updateState.mandatory,
                                notes = updateState.notes
                            )
                            is UpdateState.NeedsInstallPermission -> UpdateActionContent(
                                title = "Habilitar instalación",
                                subtitle = "Activá \"Instalar apps desconocidas\" para Zalvotor TV",
                                hint = "OK · Abrir Ajustes",
                                danger = false
                            )
                            is UpdateState.DownloadError -> UpdateActionContent(
                                title = "No se pudo descargar",
                                subtitle = updateState.reason ?: "Probá de nuevo",
                                hint = "OK · Reintentar",
                                danger = true
                            )
                            else -> UpdateActionContent("", "", "", false)
                        }
                    // If this row appears while the screen is already showing, it still waits 5 ×
                    // 45 = 225 ms before fading in, counted from its own appearance.
                    SettingRow(
                        icon = painterResource(R.drawable.ic_refresh),
                        title = updateAction.title,
                        subtitle = updateAction.subtitle,
                        hint = updateAction.hint,
                        selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.UPDATE_ACTION,
                        notes = updateAction.notes,
                        danger = updateAction.danger,
                        entryIndex = 5,
                        bringIntoViewRequester = itemRequesters[SettingsFocusItem.UPDATE_ACTION]
                    )
                }

                Spacer(Modifier.height(12.dp))
                // Each Checking step and each Done result maps to its own text.
                val connectionSubtitle = when (connectionCheckState) {
                    ConnectionCheckState.Idle ->
                        "Probá tu red, el servidor de Zalvotor y la velocidad de la conexión"

                    is ConnectionCheckState.Checking -> when (connectionCheckState.step) {
                        ConnectionDiagnostics.Step.LOCAL -> "Revisando tu red…"
                        ConnectionDiagnostics.Step.SERVER -> "Contactando al servidor de Zalvotor…"
                        ConnectionDiagnostics.Step.SPEED -> "Midiendo velocidad…"
                    }

                    is ConnectionCheckState.Done -> when (val result = connectionCheckState.result) {
                        is ConnectionDiagnostics.Result.LocalOffline -> result.message
                        is ConnectionDiagnostics.Result.ServerUnreachable -> result.message
                        is ConnectionDiagnostics.Result.Ok -> {
                            // Converts kbps to Mbps by dividing by 1000: 12500 kbps gives 12.5,
                            // printed with one decimal as 12.5 Mbps. format uses the default
                            // locale, so the decimal separator can be a comma.
                            val mbps = result.speed.kbps / 1000.0
                            val tierLabel = when (result.speed.tier) {
                                ConnectionDiagnostics.SpeedTier.BUENA -> "buena"
                                ConnectionDiagnostics.SpeedTier.ACEPTABLE -> "aceptable"
                                ConnectionDiagnostics.SpeedTier.LENTA -> "lenta — el video puede cortarse"
                            }
                            "Todo OK ✓ — velocidad %.1f Mbps (%s)".format(mbps, tierLabel)
                        }
                    }
                }
                // Red styling applies when a finished check failed or measured the LENTA tier. An
                // idle or running check is never marked.
                val connectionDanger = connectionCheckState is ConnectionCheckState.Done &&
                    (connectionCheckState.result !is ConnectionDiagnostics.Result.Ok ||
                        connectionCheckState.result.speed.tier ==
                            ConnectionDiagnostics.SpeedTier.LENTA)
                // While any Checking step runs, the loading indicator takes the place of the hint.
                SettingRow(
                    icon = painterResource(R.drawable.ic_wifi),
                    title = "Verificar conexión",
                    subtitle = connectionSubtitle,
                    hint = "OK · Verificar",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.CONNECTION_CHECK,
                    loading = connectionCheckState is ConnectionCheckState.Checking,
                    danger = connectionDanger,
                    entryIndex = 6,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.CONNECTION_CHECK]
                )

                Spacer(Modifier.height(12.dp))
                // Always danger, so the row is red when selected and shows red text and icon
                // otherwise.
                SettingRow(
                    icon = painterResource(R.drawable.ic_logout),
                    title = "Cerrar sesión",
                    subtitle = "Salir de la cuenta en esta TV",
                    hint = "OK · Cerrar sesión",
                    selected = focusPath.getOrNull(focusedIndex) == SettingsFocusItem.LOGOUT,
                    danger = true,
                    entryIndex = 7,
                    bringIntoViewRequester = itemRequesters[SettingsFocusItem.LOGOUT]
                )

                // This is only a hint for the user; Back itself is handled by the root key
                // handler.
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "BACK para volver",
                    color = loginTextMuted,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * A muted bold label with wide letter spacing, followed by a fixed 10 dp gap before the next row.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        color = loginTextMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.5.sp
    )
    Spacer(Modifier.height(10.dp))
}

/**
 * Draws one settings row. Its colors depend on selected and danger, and changes animate over 150
 * ms. The row fades and scales in after a delay set by entryIndex. The trailing area shows at most
 * one of a loading indicator, a switch with its hint, or the hint alone.
 */
@Composable
private fun SettingRow(
    icon: Painter,
    title: String,
    subtitle: String,
    hint: String,
    selected: Boolean,
    notes: String? = null,
    loading: Boolean = false,
    danger: Boolean = false,
    // Tri-estado: null oculta el Switch (fila no-toggle), true/false
    // muestra el Switch encendido/apagado.
    toggled: Boolean? = null,
    entryIndex: Int = 0,
    // Permite al contenedor scrolleable traer la fila a la vista.
    bringIntoViewRequester: androidx.compose.foundation.relocation.BringIntoViewRequester? = null
) {
    // Only the selected row gets a colored background: red if danger, otherwise blue. Unselected
    // rows keep the panel color and show danger through red text and icon instead.
    val containerColor = when {
        selected && danger -> accentRed
        selected -> accentBlue
        else -> loginPanelBg
    }
    val borderColor = if (selected) Color.Transparent else loginInputBorder
    // On the selected row, text and icon turn white or translucent white so they stay readable on
    // the colored background.
    val titleColor = if (selected) Color.White else {
        if (danger) accentRed else loginTextDark
    }
    val subtitleColor = if (selected) Color(0xCCFFFFFF) else {
        if (danger) accentRed else loginTextSecondary
    }
    val iconTint = if (selected) Color.White else {
        if (danger) accentRed else accentBlue
    }
    val iconBgColor = if (selected) Color(0x33FFFFFF) else {
        if (danger) accentRed.copy(alpha = 0.12f) else accentBlue.copy(alpha = 0.12f)
    }
    // Each color and the elevation animate over 150 ms, so when the selection moves one row fades
    // out while the next fades in.
    val animatedContainerColor by animateColorAsState(
        targetValue = containerColor,
        animationSpec = tween(150),
        label = "row-bg"
    )
    val animatedBorderColor by animateColorAsState(
        targetValue = borderColor,
        animationSpec = tween(150),
        label = "row-border"
    )
    // The selected row lifts to 8 dp with a blue-tinted shadow; other rows have none.
    val elevation by animateDpAsState(
        targetValue = if (selected) 8.dp else 0.dp,
        animationSpec = tween(150),
        label = "row-elevation"
    )
    val animatedIconBgColor by animateColorAsState(
        targetValue = iconBgColor,
        animationSpec = tween(150),
        label = "row-icon-bg"
    )
    // entered starts false and flips after entryIndex × 45 ms, for example 4 × 45 = 180 ms. With
    // key Unit this runs once each time the row enters composition, not on every recomposition.
    var entered by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(entryIndex * 45L)
        entered = true
    }
    // Until entered is true the row content is not composed and takes no space. It then fades in
    // while scaling from 94 % to full size over 220 ms.
    AnimatedVisibility(
        visible = entered,
        enter = fadeIn(tween(220)) + scaleIn(tween(220), initialScale = 0.94f)
    ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .let {
                // The requester is attached first, so a bring-into-view request covers the whole
                // row including its padding. Without a requester the modifier chain is unchanged.
                if (bringIntoViewRequester != null) {
                    it.bringIntoViewRequester(bringIntoViewRequester)
                } else it
            }
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(12.dp),
                ambientColor = accentBlue.copy(alpha = 0.35f),
                spotColor = accentBlue.copy(alpha = 0.35f)
            )
            .background(animatedContainerColor, RoundedCornerShape(12.dp))
            .border(1.dp, animatedBorderColor, RoundedCornerShape(12.dp))
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .background(animatedIconBgColor, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = iconTint
            )
        }
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all the width left after the icon, which pushes the
        // trailing indicator, switch or hint to the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = titleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = subtitle,
                color = subtitleColor,
                fontSize = 13.sp
            )
            // Notes render only when present and not blank, limited to two lines in a slightly
            // faded subtitle color.
            notes?.let {
                if (it.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = it,
                        color = subtitleColor.copy(alpha = 0.85f),
                        fontSize = 12.sp,
                        maxLines = 2
                    )
                }
            }
        }
        // loading takes priority: a loading row shows only the indicator, even if toggled is set
        // or the row is selected.
        if (loading) {
            BrandLoadingIndicator(
                modifier = Modifier.size(28.dp),
                dark = false
            )
        } else if (toggled != null) {
            // El Switch solo indica el estado: no recibe clicks
            // (`onCheckedChange = null`); la fila entera maneja el OK.
            androidx.compose.foundation.layout.Column(horizontalAlignment = Alignment.End) {
                // With onCheckedChange null the switch only displays toggled. The value changes
                // through the row's OK handling and comes back in as a new toggled.
                Switch(
                    checked = toggled,
                    onCheckedChange = null,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = accentGreenOnLight,
                        checkedBorderColor = Color.Transparent,
                        uncheckedThumbColor = Color.White,
                        // Track OFF: blanco translúcido sobre la fila en foco,
                        // gris claro en el resto.
                        uncheckedTrackColor = if (selected) Color(0x40FFFFFF) else Color(0xFFD1D5DB),
                        uncheckedBorderColor = Color.Transparent
                    )
                )
                // Under the switch, the hint appears only on the selected row.
                if (selected) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = hint,
                        color = Color(0xCCFFFFFF),
                        fontSize = 10.sp
                    )
                }
            }
        } else if (selected) {
            // Rows without a switch show their hint only while selected, so an unselected plain
            // row has an empty trailing area.
            Text(
                text = hint,
                color = Color(0xCCFFFFFF),
                fontSize = 11.sp
            )
        }
    }
    }
}

/**
 * Preview on a 960 × 540 dp TV canvas.
 */
@androidx.compose.ui.tooling.preview.Preview(
    name = "SettingsScreen — focus on server button",
    showBackground = true,
    backgroundColor = 0xFFF8F9FA,
    widthDp = 960,
    heightDp = 540,
    device = "id:tv_1080p"
)
@Composable
private fun SettingsScreenPreview() {
    // Idle update and connection states keep the update action row hidden, so the preview path has
    // 7 rows. sound is left at null, and every callback does nothing.
    SettingsScreen(
        serverUrl = "https://media-server.example",
        versionName = "1.2.0",
        versionCode = 3,
        updateState = UpdateState.Idle,
        connectionCheckState = ConnectionCheckState.Idle,
        autoStartEnabled = true,
        soundAlertsEnabled = true,
        uiSoundEnabled = true,
        onChangeServer = {},
        onToggleAutoStart = {},
        onToggleSoundAlerts = {},
        onToggleUiSound = {},
        onCheckUpdate = {},
        onStartUpdate = { _, _ -> },
        onOpenInstallPermissionSettings = {},
        onCheckConnection = {},
        onLogout = {},
        onBack = {}
    )
}
