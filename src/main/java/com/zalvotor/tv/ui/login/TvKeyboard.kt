/*
 * Draws an on-screen keyboard for a TV login screen and reports each press through callbacks,
 * leaving the text itself to the caller. TvKeyboard holds the page (letters or symbols) and the
 * shift state. It builds a fixed digits row, three page-dependent rows and a function row. It
 * passes character rows to KeyboardRow, which lays keys out on a grid of maxCols columns. Each key
 * is a KeyboardKey that tracks its own focus and restyles itself. Pressing D-pad left on the first
 * key of a row returns focus to the email or password field through the caller's FocusRequesters.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.loginBg
import com.zalvotor.tv.ui.theme.loginInputBg
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginTextDark

// ── Teclados ──────────────────────────────────────────────────────────────

@Composable
fun TvKeyboard(
    activeField: ActiveField,
    onCharKey: (String) -> Unit,
    onSpace: () -> Unit,
    onBackspace: () -> Unit,
    onConfirm: () -> Unit,
    emailFieldFocusRequester: FocusRequester,
    passwordFieldFocusRequester: FocusRequester,
    initialFocusRequester: FocusRequester,
    dims: LoginDimens,
    modifier: Modifier = Modifier,
    initialPage: KeyboardPage = KeyboardPage.LETTERS,
) {
    // Remembered without keys, so initialPage is read only on first composition; changing the
    // argument later does not switch the page.
    var page    by remember { mutableStateOf(initialPage) }
    // Shift is a toggle: typing a letter does not clear it, only pressing ⇧ again does, and
    // switching pages leaves it as it was.
    var shift   by remember { mutableStateOf(false) }
    // Columna máxima del teclado activo
    val maxCols = if (page == KeyboardPage.LETTERS) 10 else 11

    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.spacedBy(dims.keyboardRowSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Fila de dígitos (siempre visible) ─────────────────────────────
        KeyboardRow(
            keys                  = KeyboardLayout.digitsRow,
            shift                 = false,
            onKey                 = onCharKey,
            leftEdgeTarget        = emailFieldFocusRequester,
            dims                  = dims,
            maxCols               = maxCols,
            firstKeyFocusRequester = initialFocusRequester,
        )

        // ── Filas según página activa ─────────────────────────────────────
        if (page == KeyboardPage.LETTERS) {
            // Left from the first key of this row focuses the email field; the next row's first
            // key leads to the password field instead.
            KeyboardRow(KeyboardLayout.lettersRow1, shift, onCharKey, emailFieldFocusRequester, dims, maxCols)
            KeyboardRow(KeyboardLayout.lettersRow2, shift, onCharKey, passwordFieldFocusRequester, dims, maxCols)

            // Fila 3 especial: [⇧ shift] + letras + espaciador
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dims.keyboardKeySpacing),
                verticalAlignment     = Alignment.Top,
            ) {
                // The shift key takes the first column of this row and carries its own left-edge
                // handler, because it is not built through KeyboardRow.
                KeyboardKey(
                    label    = "⇧",
                    onClick  = { shift = !shift },
                    dims     = dims,
                    modifier = Modifier
                        .weight(1f)
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                                // Returning true consumes the KeyDown so the default focus move
                                // does not also run; KeyUp and other keys return false and pass
                                // through.
                                passwordFieldFocusRequester.requestFocus(); true
                            } else false
                        },
                    highlighted = shift,
                )
                KeyboardLayout.lettersRow3.forEach { down ->
                    val displayKey = if (shift) down.uppercase() else down
                    // The lambda captures displayKey, so onCharKey receives the uppercase form
                    // while shift is on, e.g. "a" is sent as "A".
                    KeyboardKey(displayKey, { onCharKey(displayKey) }, dims, modifier = Modifier.weight(1f))
                }
                // Espaciadores para alinear con el teclado numérico (maxCols columnas)
                val filled3 = 1 + KeyboardLayout.lettersRow3.size
                // Shift plus the letters fill filled3 columns; with maxCols 10 and, say, 7
                // letters, filled3 is 8 and a Spacer of weight 2 fills the rest.
                if (filled3 < maxCols) Spacer(Modifier.weight((maxCols - filled3).toFloat()))
            }
        } else {
            // Symbol rows always pass shift false, so their labels are sent unchanged; the first
            // row's left edge leads to the email field, the other two to the password field.
            KeyboardRow(KeyboardLayout.symbolsRow1, false, onCharKey, emailFieldFocusRequester,    dims, maxCols)
            KeyboardRow(KeyboardLayout.symbolsRow2, false, onCharKey, passwordFieldFocusRequester, dims, maxCols)
            KeyboardRow(KeyboardLayout.symbolsRow3, false, onCharKey, passwordFieldFocusRequester, dims, maxCols)
        }

        // ── Fila de función: [?123/ABC] [espacio] [borrar] [confirmar] ───
        Row(
            modifier              = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dims.keyboardKeySpacing),
            verticalAlignment     = Alignment.Top,
        ) {
            // The function row ignores maxCols: weights 1.2 + 2.2 + 1 + 2 = 6.4 split the full
            // width on both pages, so these keys do not line up with the columns above. None has a
            // left-edge handler, so left from here uses the default focus search.
            KeyboardKey(
                label    = if (page == KeyboardPage.LETTERS) "?123" else "ABC",
                onClick  = {
                    page = if (page == KeyboardPage.LETTERS) KeyboardPage.SYMBOLS
                           else                              KeyboardPage.LETTERS
                },
                dims     = dims,
                modifier = Modifier.weight(1.2f),
                fontSize = dims.keyboardConfirmFontSize,
            )
            KeyboardKey("ESPACIO", onSpace, dims, modifier = Modifier.weight(2.2f), fontSize = dims.keyboardConfirmFontSize)
            KeyboardKey("⌫",       onBackspace, dims, modifier = Modifier.weight(1f))
            // Any field other than EMAIL shows "INGRESAR"; both labels run the same onConfirm,
            // leaving the caller to decide what confirming does.
            KeyboardKey(
                label    = if (activeField == ActiveField.EMAIL) "SIGUIENTE" else "INGRESAR",
                onClick  = onConfirm,
                dims     = dims,
                modifier = Modifier.weight(2f),
                highlighted = true,
                fontSize = dims.keyboardConfirmFontSize,
            )
        }
    }
}

/**
 * Lays out one row of character keys, each with weight 1, and pads short rows with a Spacer so
 * they fill maxCols weight units.
 */
@Composable
private fun KeyboardRow(
    keys: List<String>,
    shift: Boolean,
    onKey: (String) -> Unit,
    leftEdgeTarget: FocusRequester,
    dims: LoginDimens,
    maxCols: Int,
    firstKeyFocusRequester: FocusRequester? = null,
) {
    Row(
        modifier              = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dims.keyboardKeySpacing),
        verticalAlignment     = Alignment.Top,
    ) {
        keys.forEachIndexed { index, raw ->
            val display = if (shift) raw.uppercase() else raw
            var k = Modifier.weight(1f)
            if (index == 0) {
                // Only the first key gets the left-edge handler; left from any other key moves
                // focus normally within the row.
                k = k.onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                        leftEdgeTarget.requestFocus(); true
                    } else false
                }
                // Only the digits row passes firstKeyFocusRequester, so initialFocusRequester
                // lands on its first key; it is chained ahead of KeyboardKey's clickable, the
                // focus target it attaches to.
                if (firstKeyFocusRequester != null) k = k.focusRequester(firstKeyFocusRequester)
            }
            KeyboardKey(display, { onKey(display) }, dims, modifier = k)
        }
        // With 10 keys and maxCols 11 the Spacer gets weight 1; a row with maxCols keys or more
        // gets none, and its keys share the width equally.
        if (keys.size < maxCols) Spacer(Modifier.weight((maxCols - keys.size).toFloat()))
    }
}

/**
 * One key: a focusable, clickable box whose look is driven by its local focused flag.
 */
@Composable
private fun KeyboardKey(
    label: String,
    onClick: () -> Unit,
    dims: LoginDimens,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    fontSize: TextUnit = dims.keyboardKeyFontSize,
) {
    // Set by onFocusChanged below and kept per key, so only the focused key animates and
    // recolours.
    var focused by remember { mutableStateOf(false) }
    // Animates to 1.08 on focus and back to 1.0 over 180 ms. Scale changes only drawing, not
    // layout, so neighbouring keys do not move; the enlarged key draws over the spacing.
    val keyScale by animateFloatAsState(
        targetValue   = if (focused) 1.08f else 1.0f,
        animationSpec = tween(180),
        label         = "keyboardKeyScale",
    )
    // The caller's modifier (weight, key handlers, focusRequester) comes first. onFocusChanged
    // sits before clickable so it reports the focus of the target clickable adds. Scale precedes
    // shadow, clip, background and border, so all of them grow together.
    Box(
        modifier = modifier
            .height(dims.keyboardKeyHeight)
            .scale(keyScale)
            .shadow(
                elevation    = if (focused) 8.dp   else 1.5.dp,
                shape        = RoundedCornerShape(8.dp),
                ambientColor = if (focused) accentBlue.copy(alpha = 0.35f) else Color.Black.copy(alpha = 0.18f),
                spotColor    = if (focused) accentBlue.copy(alpha = 0.35f) else Color.Black.copy(alpha = 0.18f),
            )
            .clip(RoundedCornerShape(8.dp))
            .background(
                when {
                    // Focus takes precedence: a highlighted key that gains focus shows solid
                    // accentBlue, and its faint tint returns only when focus leaves.
                    focused     -> accentBlue
                    highlighted -> accentBlue.copy(alpha = 0.14f)
                    else        -> loginInputBg
                }
            )
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) accentBlue else loginInputBorder,
                shape = RoundedCornerShape(8.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Labels stay on one line and end in an ellipsis when the key is too narrow for them.
        Text(
            text          = label,
            color         = if (focused) Color.White else loginTextDark,
            fontSize      = fontSize,
            fontWeight    = FontWeight.Bold,
            overflow      = TextOverflow.Ellipsis,
            softWrap      = false,
            maxLines      = 1,
        )
    }
}

// ── Previews ──────────────────────────────────────────────────────────────

@Preview
@Composable
private fun TvKeyboardLettersPreview() {
    // Shows the letters page with the email field active, so the confirm key reads "SIGUIENTE";
    // unlike the symbols preview it has no login background or padding.
    ZalvotorTvTheme {
        TvKeyboard(
            activeField                 = ActiveField.EMAIL,
            onCharKey                   = {},
            onSpace                     = {},
            onBackspace                 = {},
            onConfirm                   = {},
            emailFieldFocusRequester    = remember { FocusRequester() },
            passwordFieldFocusRequester = remember { FocusRequester() },
            initialFocusRequester       = remember { FocusRequester() },
            dims                        = loginDimens(720.dp),
            initialPage                 = KeyboardPage.LETTERS,
        )
    }
}

/**
 * activeField is named in its own position, which lets the four lambdas follow positionally; they
 * bind in order to onCharKey, onSpace, onBackspace and onConfirm.
 */
@Preview
@Composable
private fun TvKeyboardSymbolsPreview() {
    ZalvotorTvTheme {
        // The keyboard on the login background, opened on the symbols page with the password
        // field active and all four callbacks doing nothing.
        Box(
            Modifier
                .background(loginBg)
                .padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // remember keeps the same FocusRequesters across recompositions, and 720dp falls in
            // the regular metrics set (at least 680dp, below 1000dp).
            TvKeyboard(
                activeField = ActiveField.PASSWORD,
                {},
                {},
                {},
                {},
                emailFieldFocusRequester = remember { FocusRequester() },
                passwordFieldFocusRequester = remember { FocusRequester() },
                initialFocusRequester = remember { FocusRequester() },
                dims = loginDimens(720.dp),
                initialPage = KeyboardPage.SYMBOLS,
            )
        }
    }
}
