/*
 * Routes key-down events to whichever multiview surface owns input. It checks the layout picker
 * first, then the camera picker, then the cell menu, and only then grid or spotlight navigation.
 * Each overlay moves its own caller-supplied selection index and keeps it within its list. Grid
 * and spotlight focus changes go through viewModel.setFocused. A tick plays on each real move and
 * a confirm sound on activation. Returning true consumes the key; false lets it propagate.
 */
package com.zalvotor.tv.ui.multiview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent

import com.zalvotor.tv.util.UiSoundEffects

/**
 * Mapeo de D-pad/teclado a acciones del grid/spotlight, del menú de celda y
 * de los pickers de MultiviewScreen.
 */
internal class MultiviewKeyHandler(
    private val uiState: MultiviewUiState,
    private val viewModel: MultiviewViewModel,
    private val sound: UiSoundEffects?,
    private val menuItems: List<String>,
    private val onFullscreen: (Int) -> Unit,
    private val focusableCount: Int,
    private val onBack: () -> Unit,
    private val layoutPickerSel: MutableState<Int>,
    private val pickerSel: MutableState<Int>,
    private val menuSel: MutableState<Int>,
    private val focusedIdx: State<Int>,
) : (KeyEvent) -> Boolean {

    /**
     * Compose events are unwrapped to the platform KeyEvent so every branch can match
     * KeyEvent.KEYCODE_* constants.
     */
    override fun invoke(evt: KeyEvent): Boolean = handle(evt.nativeKeyEvent)

    fun handle(ne: android.view.KeyEvent): Boolean {
        // Key-up events return false with no side effects, so each press acts once; held keys
        // repeat ACTION_DOWN and keep stepping.
        if (ne.action != android.view.KeyEvent.ACTION_DOWN) return false

        // While an overlay is open, unmatched keys return false instead of falling through to grid
        // navigation.
        if (uiState.layoutPickerOpen) {
            // Options are re-read on each press as (mode, enabled) pairs, and the index is bounded
            // by the current size.
            val opts = viewModel.layoutPickerOptions()
            return when (ne.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    // Selection stops at the ends without wrapping; UP at 0 is still consumed,
                    // silently.
                    if (layoutPickerSel.value > 0) {
                        layoutPickerSel.value--; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (layoutPickerSel.value < opts.size - 1) {
                        layoutPickerSel.value++; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    // An out-of-range index, or a disabled option, consumes the key without sound
                    // or action.
                    val (mode, enabled) = opts.getOrNull(layoutPickerSel.value) ?: return true
                    if (enabled) {
                        sound?.confirm()
                        viewModel.onPickLayout(mode)
                    }
                    true
                }
                // Back closes only this picker and never reaches onBack.
                android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                    viewModel.closeLayoutPicker()
                    true
                }
                else -> false
            }
        }

        if (uiState.pickerOpen) {
            return when (ne.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    if (pickerSel.value > 0) {
                        pickerSel.value--; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // With no cameras, size - 1 is -1, so DOWN never moves and select finds no
                    // camera.
                    if (pickerSel.value < uiState.availableCams.size - 1) {
                        pickerSel.value++; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    val cam = uiState.availableCams.getOrNull(pickerSel.value)
                    if (cam != null) {
                        sound?.confirm()
                        viewModel.onPickCamera(cam)
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                    viewModel.closePicker()
                    true
                }
                else -> false
            }
        }

        // menuIdx is the cell the menu was opened on, and it becomes the target of the chosen
        // action.
        if (uiState.menuIdx != null) {
            return when (ne.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                    if (menuSel.value > 0) {
                        menuSel.value--; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (menuSel.value < menuItems.size - 1) {
                        menuSel.value++; sound?.tick()
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    val target = uiState.menuIdx
                    sound?.confirm()
                    // Actions match label text exactly, so these strings must equal the entries in
                    // menuItems; an unmatched label still plays confirm and consumes the key.
                    when (menuItems.getOrNull(menuSel.value)) {
                        "Agregar otra cámara" -> viewModel.openPicker(null)
                        "Cambiar cámara" -> viewModel.onReplace(target)
                        "Quitar cámara" -> viewModel.onRemove(target)
                        "Cambiar formato de grilla" -> viewModel.openLayoutPicker()
                        "Pantalla completa" -> {
                            // Only this entry closes the menu explicitly, before passing the cell
                            // index to onFullscreen.
                            viewModel.closeMenu()
                            onFullscreen(target)
                        }
                    }
                    true
                }
                android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                    viewModel.closeMenu()
                    true
                }
                else -> false
            }
        }

        return when (val layout = uiState.layoutSpec) {
            is MvLayoutSpec.Grid -> {
                // Cells are indexed row-major: the column is i % cols.
                val i = focusedIdx.value
                val cols = layout.cols
                when (ne.keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        val ni = i + 1
                        // RIGHT stays in the row and on existing cells: with cols = 3 and
                        // focusableCount = 7, i = 2 is in the last column and i = 6 would reach 7,
                        // so neither moves.
                        if (i % cols < cols - 1 && ni < focusableCount) {
                            viewModel.setFocused(ni); sound?.tick()
                        }
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // LEFT stops at column 0 rather than wrapping; i = 3 with cols = 3 stays
                        // put.
                        if (i % cols > 0) {
                            viewModel.setFocused(i - 1); sound?.tick()
                        }
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // DOWN jumps a row: with 3 columns and 7 cells, i = 3 goes to 6, but i = 4
                        // stays because 7 is out of range.
                        val ni = i + cols
                        if (ni < focusableCount) {
                            viewModel.setFocused(ni); sound?.tick()
                        }
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                        val ni = i - cols
                        if (ni >= 0) {
                            viewModel.setFocused(ni); sound?.tick()
                        }
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> {
                        sound?.confirm(); viewModel.onCellOk(i); true
                    }
                    android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                        onBack(); true
                    }
                    else -> false
                }
            }
            is MvLayoutSpec.Spotlight -> {
                val i = focusedIdx.value
                when (ne.keyCode) {
                    android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                    android.view.KeyEvent.KEYCODE_DPAD_LEFT,
                    android.view.KeyEvent.KEYCODE_DPAD_DOWN,
                    android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                        // Key(ne.keyCode) rewraps the native code for spotlightNavTarget; a null
                        // result consumes the key without moving or sound.
                        val ni = spotlightNavTarget(Key(ne.keyCode), i, layout.thumbCols, layout.thumbRows, focusableCount)
                        if (ni != null) { viewModel.setFocused(ni); sound?.tick() }
                        true
                    }
                    android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                    android.view.KeyEvent.KEYCODE_ENTER -> {
                        sound?.confirm(); viewModel.onCellOk(i); true
                    }
                    android.view.KeyEvent.KEYCODE_BACK, android.view.KeyEvent.KEYCODE_ESCAPE -> {
                        onBack(); true
                    }
                    else -> false
                }
            }
        }
    }
}
