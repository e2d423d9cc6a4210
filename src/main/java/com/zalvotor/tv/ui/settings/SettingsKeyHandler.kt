/*
 * Handles remote key presses for a settings list. Up and Down move a selected index through items,
 * clamped at both ends, and tick only when the index actually moves. OK runs the callback tied to
 * the selected item. updateState and connectionCheckState are captured when the handler is built,
 * so OK on those rows acts on the state at construction time.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.zalvotor.tv.util.UiSoundEffects

/**
 * 설정 화면 키 입력 처리.
 * UP/DOWN: 항목 이동, ENTER: 선택 항목 실행, BACK/ESC: 뒤로
 */
internal class SettingsKeyHandler(
    private val sound: UiSoundEffects?,
    private val items: List<SettingsFocusItem>,
    private val onChangeServer: () -> Unit,
    private val onToggleAutoStart: () -> Unit,
    private val onToggleSoundAlerts: () -> Unit,
    private val onToggleUiSound: () -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val updateState: UpdateState,
    private val onOpenInstallPermissionSettings: () -> Unit,
    private val onStartUpdate: (String, String) -> Unit,
    private val connectionCheckState: ConnectionCheckState,
    private val onCheckConnection: () -> Unit,
    private val onLogout: () -> Unit,
    private val onBack: () -> Unit,
    private val selected: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only KeyDown is handled. Any other event returns false and is left to other handlers.
        if (e.type != KeyEventType.KeyDown) return false
        // This stays true for every listed key even when nothing changes, such as Up at index 0.
        // Only unlisted keys clear it.
        var handled = true
        when (e.key) {
            Key.DirectionUp ->
                if (selected.value > 0) {
                    selected.value--
                    sound?.tick()
                }
            // With an empty list lastIndex is -1, so Down never moves.
            Key.DirectionDown ->
                if (selected.value < items.lastIndex) {
                    selected.value++
                    sound?.tick()
                }
            Key.Enter,
            Key.DirectionCenter -> {
                // The confirm sound plays before the lookup, so it sounds even when the selected
                // row does nothing.
                sound?.confirm()
                // selected indexes items, so the order of that list decides which callback runs.
                // An out-of-range index gives null and falls to the empty branch.
                when (items.getOrNull(selected.value)) {
                    SettingsFocusItem.SERVER ->
                        onChangeServer()
                    SettingsFocusItem.AUTO_START ->
                        onToggleAutoStart()
                    SettingsFocusItem.SOUND_ALERTS ->
                        onToggleSoundAlerts()
                    SettingsFocusItem.UI_SOUND ->
                        onToggleUiSound()
                    SettingsFocusItem.UPDATE ->
                        onCheckUpdate()
                    SettingsFocusItem.UPDATE_ACTION ->
                        when (updateState) {
                            is UpdateState.Available ->
                                updateState.apkUrl?.let {
                                    // An Available state with a null apkUrl does nothing.
                                    // Otherwise the URL and the version name are passed in that
                                    // order.
                                    onStartUpdate(it, updateState.versionName)
                                }
                            is UpdateState.NeedsInstallPermission ->
                                onOpenInstallPermissionSettings()
                            is UpdateState.DownloadError ->
                                onStartUpdate(
                                    updateState.apkUrl,
                                    updateState.versionName
                                )
                            else -> {}
                        }
                    // OK is ignored while a check is already in progress.
                    SettingsFocusItem.CONNECTION_CHECK ->
                        if (connectionCheckState !is ConnectionCheckState.Checking)
                            onCheckConnection()
                    SettingsFocusItem.LOGOUT ->
                        onLogout()
                    else -> {}
                }
            }
            // Back and Escape both leave the screen, with no sound.
            Key.Back,
            Key.Escape ->
                onBack()
            else -> handled = false
        }
        return handled
    }
}
