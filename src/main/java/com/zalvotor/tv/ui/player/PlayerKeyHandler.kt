package com.zalvotor.tv.ui.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zalvotor.tv.util.UiSoundEffects

/**
 * Manejo de teclas del mando en el reproductor.
 *
 *  - Con el menú abierto, arriba/abajo mueven la selección, OK ejecuta la acción y
 *    ESC/VOLVER cierra el menú.
 *  - En modo PTZ las flechas y el zoom mueven la cámara en lugar de cambiar de canal;
 *    al soltar la tecla se detiene el movimiento. ESC/VOLVER sale del modo PTZ.
 *  - Fuera de PTZ, izquierda/derecha cambian de cámara y OK abre el menú.
 */
internal class PlayerKeyHandler(
    private val ptzActive: Boolean,
    private val onPtzStop: () -> Unit,
    private val menuOpen: Boolean,
    private val sound: UiSoundEffects?,
    private val menuActions: List<MenuAction>,
    private val onCloseMenu: () -> Unit,
    private val onShowOsd: () -> Unit,
    private val onPtzCommand: (String) -> Unit,
    private val onOpenMenu: () -> Unit,
    private val onTogglePtz: () -> Unit,
    private val onNextCamera: () -> Unit,
    private val onPrevCamera: () -> Unit,
    private val menuSel: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown) {
            if (menuOpen) {
                // ── Navegación dentro del menú ─────────────────────────────────
                when (keyEvent.key) {
                    Key.DirectionUp -> {
                        if (menuSel.value > 0) { menuSel.value--; sound?.tick() }
                        return true
                    }
                    Key.DirectionDown -> {
                        if (menuSel.value < menuActions.size - 1) { menuSel.value++; sound?.tick() }
                        return true
                    }
                    Key.Enter, Key.DirectionCenter -> {
                        val item = menuActions.getOrNull(menuSel.value)
                        sound?.confirm()
                        onCloseMenu()
                        item?.action?.invoke()
                        return true
                    }
                    Key.Back, Key.Escape -> { onCloseMenu(); return true }
                    else -> return false
                }
            }
            if (ptzActive) {
                // ── Modo PTZ ──────────────────────────────────────────────────
                onShowOsd()   // mantener el OSD visible mientras se opera la cámara
                when (keyEvent.key) {
                    Key.DirectionUp    -> { onPtzCommand("up"); return true }
                    Key.DirectionDown  -> { onPtzCommand("down"); return true }
                    Key.DirectionLeft  -> { onPtzCommand("left"); return true }
                    Key.DirectionRight -> { onPtzCommand("right"); return true }
                    Key.ZoomIn         -> { onPtzCommand("zoom_in"); return true }
                    Key.ZoomOut        -> { onPtzCommand("zoom_out"); return true }
                    // OK abre el menú.
                    Key.Enter, Key.DirectionCenter -> {
                        sound?.confirm()
                        onOpenMenu()
                        return true
                    }
                    Key.Escape, Key.Back -> { onTogglePtz(); return true }
                    else -> return false
                }
            } else {
                // ── Modo streaming / OSD ───────────────────────────────────────
                onShowOsd()
                return when (keyEvent.key) {
                    Key.DirectionRight -> { sound?.tick(); onNextCamera(); true }
                    Key.DirectionLeft  -> { sound?.tick(); onPrevCamera(); true }
                    Key.Enter, Key.DirectionCenter -> { sound?.confirm(); onOpenMenu(); true }
                    else -> false
                }
            }
        } else if (keyEvent.type == KeyEventType.KeyUp) {
            if (ptzActive) {
                when (keyEvent.key) {
                    Key.DirectionUp, Key.DirectionDown,
                    Key.DirectionLeft, Key.DirectionRight,
                    Key.ZoomIn, Key.ZoomOut -> { onPtzStop(); return true }
                    else -> return false
                }
            }
        }
        return false
    }
}
