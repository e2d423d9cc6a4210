/*
 * Builds a television login screen in Compose where the email and password are typed on an
 * on-screen keyboard instead of an editable text field. LoginScreen measures the height left after
 * its padding, picks a size tier through loginDimens and passes it to LoginFormPanel, which holds
 * the email, password and active-field state. Keyboard callbacks go through local functions that
 * edit whichever field is active. The domain chips rewrite the email's domain, and submitting
 * hands both strings to onSubmit unless loading is in progress. FieldDisplay only shows a value
 * and reports focus or clicks, so the active field follows D-pad navigation.
 */
package com.zalvotor.tv.ui.login

import android.content.res.Configuration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentBlueFocus
import com.zalvotor.tv.ui.theme.accentRed
import com.zalvotor.tv.ui.theme.loginBg
import com.zalvotor.tv.ui.theme.loginDivider
import com.zalvotor.tv.ui.theme.loginInputBg
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginLabel
import com.zalvotor.tv.ui.theme.loginTextDark
import com.zalvotor.tv.ui.theme.loginTextMuted
import com.zalvotor.tv.ui.theme.loginTextSecondary

/**
 * Pantalla de ingreso para Zalvotor TV.
 *
 * Todo el contenido (inputs + teclado virtual) vive en un único
 * Row con height intrínseco — ambas columnas (form y teclado)
 * comparten la misma altura.
 */

// ---------------------------------------------------------------------------
// Screen
// ---------------------------------------------------------------------------

@Composable
fun LoginScreen(
    isLoading: Boolean = false,
    errorText: String? = null,
    /** Email recordado; valor inicial del campo de email. */
    initialEmail: String = "",
    onSubmit: (email: String, password: String) -> Unit = { _, _ -> },
    onQrLogin: () -> Unit = {},
) {
    // The theme wraps everything, so the color values and text below are resolved inside it.
    ZalvotorTvTheme {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(loginBg)
                .padding(horizontal = 48.dp, vertical = 48.dp),
        ) {
            // maxHeight is measured after the 48.dp vertical padding on each side. A 1080dp-tall
            // preview therefore gets 984dp and the middle tier, a 720dp preview gets 624dp and the
            // compact tier, and a 2160dp preview gets 2064dp and the large tier.
            val dims = loginDimens(maxHeight)

            // The QR shortcut uses the same 1000.dp cutoff as the large tier in loginDimens, so
            // the shortcut and the large dimensions always appear together. With the padding
            // above, a 1080dp-tall screen (984dp available) does not show the shortcut.
            LoginFormPanel(
                isLoading = isLoading,
                errorText = errorText,
                initialEmail = initialEmail,
                onSubmit = onSubmit,
                dims = dims,
                showQrShortcut = maxHeight >= 1000.dp,
                onQrLogin = onQrLogin,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Form + teclado en un único Row
// ---------------------------------------------------------------------------

@Composable
fun LoginFormPanel(
    isLoading: Boolean,
    errorText: String?,
    initialEmail: String,
    onSubmit: (String, String) -> Unit,
    dims: LoginDimens,
    showQrShortcut: Boolean,
    onQrLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on initialEmail, so a new remembered email replaces whatever was typed in the email
    // field. The password state is not keyed and survives that change.
    var email by remember(initialEmail) { mutableStateOf(initialEmail) }
    var password by remember { mutableStateOf("") }
    // Decides which field receives keyboard input. The highlight of each FieldDisplay is derived
    // from it, so exactly one field looks active at a time.
    var activeField by remember { mutableStateOf(ActiveField.EMAIL) }

    // These requesters are attached to the two FieldDisplay boxes and also passed to TvKeyboard.
    // The same instances must be used in both places so that focus requests from the keyboard land
    // on the displayed fields.
    val emailRequester = remember { FocusRequester() }
    val passwordRequester = remember { FocusRequester() }
    // Foco inicial del teclado virtual.
    val initialKeyFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so it runs once after the first composition, not on recomposition. Focus
    // therefore starts on the keyboard rather than on a field or button.
    LaunchedEffect(Unit) { initialKeyFocusRequester.requestFocus() }

    // Reads email and password at call time, so the values sent are the latest typed ones. Presses
    // made while isLoading is true are ignored instead of triggering a second submission.
    fun trySubmit() { if (!isLoading) onSubmit(email, password) }

    // Text is appended to the field that activeField currently names. Any activeField value other
    // than EMAIL or PASSWORD drops the input.
    fun appendToActiveField(text: String) {
        when (activeField) {
            ActiveField.EMAIL    -> email += text
            ActiveField.PASSWORD -> password += text
            else                 -> Unit
        }
    }

    // Removes one character from the end of the active field. An empty field is left as is, so
    // repeated backspaces stop at the empty string.
    fun backspaceActiveField() {
        when (activeField) {
            ActiveField.EMAIL    -> if (email.isNotEmpty()) email = email.dropLast(1)
            ActiveField.PASSWORD -> if (password.isNotEmpty()) password = password.dropLast(1)
            else                 -> Unit
        }
    }

    /** ENTER en email pasa al campo de contraseña. En password, submitea. */
    fun confirmActiveField() {
        // The first confirm only moves input to the password field and does not submit. A confirm
        // while the password field is active goes through trySubmit, so it still respects
        // isLoading.
        if (activeField == ActiveField.EMAIL) {
            activeField = ActiveField.PASSWORD
        } else {
            trySubmit()
        }
    }

    // IntrinsicSize.Min gives the row the height its children need. The two columns and the
    // divider all use fillMaxHeight, so they stretch to the taller of the form and the keyboard.
    Row(modifier = modifier.height(IntrinsicSize.Min)) {
        // ── COLUMNA IZQUIERDA: form (weight 1f, alineado arriba) ──────
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Bienvenido",
                color = loginTextDark,
                fontSize = dims.titleFontSize,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = dims.titleBottomPadding),
            )
            Text(
                "Ingresá con el email y la contraseña de tu cuenta Zalvotor.",
                color = loginTextSecondary,
                fontSize = 16.sp,
                modifier = Modifier.padding(bottom = dims.subtitleBottomPadding),
            )

            // Any non-null errorText shows the box, including an empty string. The spacer after it
            // is added only when the box is shown, so the layout without an error has no extra
            // gap.
            if (errorText != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(accentRed.copy(alpha = 0.08f))
                        .border(1.dp, accentRed.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 14.dp, vertical = dims.errorBoxVerticalPadding),
                ) {
                    Text(
                        errorText,
                        color = accentRed,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.height(dims.errorBottomSpacing))
            }

            Text(
                "EMAIL",
                color = loginLabel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.06.sp,
                modifier = Modifier.padding(bottom = dims.labelBottomPadding),
            )
            // The email is shown verbatim. Focusing or clicking the box switches keyboard input to
            // email.
            FieldDisplay(
                displayValue = email,
                placeholder = "tu@email.com",
                isActive = activeField == ActiveField.EMAIL,
                onFocusGained = { activeField = ActiveField.EMAIL },
                focusRequester = emailRequester,
                verticalPadding = dims.fieldVerticalPadding,
            )

            Spacer(Modifier.height(dims.chipsTopSpacing))
            // A chip sets the email's domain and also makes email the active field. Choosing a
            // chip while the password field is active therefore moves typing back to email.
            EmailDomainChips(
                onDomainSelected = { domain ->
                    email = applyEmailDomain(email, domain)
                    activeField = ActiveField.EMAIL
                },
                dims = dims,
            )
            Spacer(Modifier.height(dims.fieldSpacing))

            Text(
                "CONTRASEÑA",
                color = loginLabel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.06.sp,
                modifier = Modifier.padding(bottom = dims.labelBottomPadding),
            )
            // Only a bullet per character is shown, so the displayed length matches the password
            // length but the content never appears on screen.
            FieldDisplay(
                displayValue = "•".repeat(password.length),
                placeholder = "••••••••",
                isActive = activeField == ActiveField.PASSWORD,
                onFocusGained = { activeField = ActiveField.PASSWORD },
                focusRequester = passwordRequester,
                verticalPadding = dims.fieldVerticalPadding,
            )

            Spacer(Modifier.height(dims.preSubmitSpacing))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The button is not disabled while loading. Instead trySubmit ignores the press,
                // so the button keeps its look and stays focusable.
                Button(
                    onClick = ::trySubmit,
                    modifier = Modifier
                        .weight(1f)
                        .height(dims.buttonHeight),
                    shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = accentBlue,
                        contentColor = Color.White,
                        focusedContainerColor = accentBlueFocus,
                        focusedContentColor = Color.White,
                    ),
                ) {
                    Text("Iniciar sesión", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                // While loading, a 16.dp gap and a 22.dp spinner take space in the row, and the
                // weighted button shrinks by that 38.dp.
                if (isLoading) {
                    Spacer(Modifier.width(16.dp))
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = accentBlue,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // The divider, hint and QR button are all conditional together, and only onQrLogin is
            // called from here. No email or password is passed to it.
            if (showQrShortcut) {
                Spacer(Modifier.height(dims.postSubmitSpacing))
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(loginDivider))
                Spacer(Modifier.height(dims.postDividerSpacing))
                Text(
                    "¿No querés tipear?",
                    color = loginTextSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth().padding(bottom = dims.qrHintBottomPadding),
                )
                Button(
                    onClick = onQrLogin,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dims.buttonHeight),
                    shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = loginBg,
                        contentColor = loginTextDark,
                        focusedContainerColor = accentBlue,
                        focusedContentColor = Color.White,
                    ),
                    border = ButtonDefaults.border(
                        border = Border(border = BorderStroke(1.dp, loginInputBorder)),
                    ),
                ) {
                    Text("Iniciar sesión con QR", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // ── DIVISOR VERTICAL (estira al mismo alto que el form vía IntrinsicSize.Min) ──
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 40.dp)
                .width(1.dp)
                .background(loginDivider),
        )

        // ── COLUMNA DERECHA: teclado (weight 1f, alineado arriba — mismo top que el form) ──
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            horizontalAlignment = Alignment.Start,
        ) {
            // The keyboard never edits state directly. It receives the current field and the
            // callbacks above, and its first key is given the initial focus requester that the
            // LaunchedEffect targets.
            TvKeyboard(
                field = activeField,
                onAppend = ::appendToActiveField,
                onSpace = { appendToActiveField(" ") },
                onBackspace = ::backspaceActiveField,
                onConfirm = ::confirmActiveField,
                emailRequester = emailRequester,
                passwordRequester = passwordRequester,
                firstFocusRequester = initialKeyFocusRequester,
                dims = dims,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Dominios de email (chips)
// ---------------------------------------------------------------------------

/**
 * Reemplaza el dominio del email (todo desde el `@`) por `domain`.
 * Si la parte local está vacía o en blanco, devuelve el email sin cambios.
 */
private fun applyEmailDomain(current: String, domain: String): String {
    val at = current.indexOf('@')
    val local = if (at >= 0) current.substring(0, at) else current
    return if (local.isBlank()) current else "$local$domain"
}

/**
 * Shows four fixed domain chips in a 2×2 grid. Each chip reports its own domain string through
 * onDomainSelected.
 */
@Composable
private fun EmailDomainChips(
    onDomainSelected: (String) -> Unit,
    dims: LoginDimens,
) {
    // Dos filas de dos chips: [chip 1][gap 8][chip 2]. weight(1f) en cada chip
    // reparte el ancho de la fila en partes iguales.
    val domains = remember { listOf("@gmail.com", "@hotmail.com", "@outlook.com", "@yahoo.com") }
    Column(modifier = Modifier) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // Indices 0 to 3 match the four entries in domains, so the list and these calls must
            // change together.
            DomainChip(domains[0], { onDomainSelected(domains[0]) }, dims.chipVerticalPadding, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            DomainChip(domains[1], { onDomainSelected(domains[1]) }, dims.chipVerticalPadding, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(dims.chipsRowSpacing))
        Row(modifier = Modifier.fillMaxWidth()) {
            DomainChip(domains[2], { onDomainSelected(domains[2]) }, dims.chipVerticalPadding, modifier = Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            DomainChip(domains[3], { onDomainSelected(domains[3]) }, dims.chipVerticalPadding, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * A focusable, clickable chip that grows to 1.08× over 180 ms and turns accentBlue with a shadow
 * while it has focus.
 */
@Composable
private fun DomainChip(
    label: String,
    onClick: () -> Unit,
    verticalPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // Focus is tracked locally from onFocusChanged. Nothing outside the chip reads it.
    var isFocused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1.0f,
        animationSpec = tween(180),
        label = "domainChipScale",
    )
    // onFocusChanged sits before clickable in the chain, so it sees the focus of the focusable
    // node that clickable adds. The scale is applied before clip and background, so the whole
    // drawn chip grows, not only its content.
    Box(
        modifier = modifier
            .scale(scale)
            .shadow(
                elevation = if (isFocused) 8.dp else 0.dp,
                shape = RoundedCornerShape(8.dp),
                ambientColor = accentBlue.copy(alpha = 0.35f),
                spotColor = accentBlue.copy(alpha = 0.35f),
            )
            .clip(RoundedCornerShape(8.dp))
            .background(if (isFocused) accentBlue else loginInputBg)
            .border(1.dp, if (isFocused) accentBlue else loginInputBorder, RoundedCornerShape(8.dp))
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = verticalPadding),
        contentAlignment = Alignment.Center,
    ) {
        // The text switches to white only while focused, to keep contrast against the blue
        // background.
        Text(
            text = label,
            color = if (isFocused) Color.White else loginTextDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ---------------------------------------------------------------------------
// Dimensiones responsive
// ---------------------------------------------------------------------------

fun loginDimens(availableHeight: Dp): LoginDimens =
    when {
        // Tiers are chosen by available height: under 680.dp is compact, 1000.dp and above is
        // large, and everything in between is the middle tier. Values are passed by position, so
        // their order must match the LoginDimens constructor.
        availableHeight < 680.dp -> LoginDimens(
            520.dp, 52.dp, 12.dp, 36.dp, 20.dp,
            24.sp,
            4.dp, 12.dp, 6.dp, 10.dp, 10.dp,
            14.dp, 14.dp, 10.dp, 8.dp, 46.dp,
            8.dp, 14.dp, 8.dp, 6.dp, 6.dp,
            12.dp, 46.dp, 6.dp, 10.dp,
            15.sp, 14.sp,
        )
        // The 1000.dp boundary is inclusive here and in the QR shortcut check in LoginScreen. A
        // height of exactly 1000.dp gets both the large tier and the shortcut.
        availableHeight >= 1000.dp -> LoginDimens(
            600.dp, 128.dp, 44.dp, 52.dp, 48.dp,
            30.sp,
            8.dp, 32.dp, 10.dp, 16.dp, 22.dp,
            32.dp, 32.dp, 24.dp, 14.dp, 56.dp,
            14.dp, 22.dp, 14.dp, 10.dp, 10.dp,
            32.dp, 72.dp, 10.dp, 18.dp,
            20.sp, 17.sp,
        )
        else -> LoginDimens(
            560.dp, 108.dp, 36.dp, 44.dp, 40.dp,
            28.sp,
            6.dp, 28.dp, 8.dp, 14.dp, 20.dp,
            28.dp, 28.dp, 20.dp, 12.dp, 52.dp,
            12.dp, 20.dp, 10.dp, 8.dp, 8.dp,
            24.dp, 58.dp, 8.dp, 13.dp,
            17.sp, 15.sp,
        )
    }

// ---------------------------------------------------------------------------
// FieldDisplay — input readonly (foco por click / OK)
// ---------------------------------------------------------------------------

@Composable
private fun FieldDisplay(
    displayValue: String,
    placeholder: String,
    isActive: Boolean,
    onFocusGained: () -> Unit,
    focusRequester: FocusRequester,
    verticalPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // Activity, not actual focus, drives the 1.02× scale, shadow and border. A field stays
    // highlighted while focus is on the keyboard, as long as it is the active field.
    val scale by animateFloatAsState(
        targetValue = if (isActive) 1.02f else 1.0f,
        animationSpec = tween(180),
        label = "fieldDisplayScale",
    )
    // focusRequester and onFocusChanged come before clickable, so both refer to the focusable that
    // clickable adds. The box can be focused only through that node, and gaining focus or being
    // clicked both mark this field active.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .shadow(
                elevation = if (isActive) 10.dp else 0.dp,
                shape = RoundedCornerShape(10.dp),
                ambientColor = accentBlue.copy(alpha = 0.35f),
                spotColor = accentBlue.copy(alpha = 0.35f),
            )
            .clip(RoundedCornerShape(10.dp))
            .background(loginInputBg)
            .border(
                width = if (isActive) 2.dp else 1.dp,
                color = if (isActive) accentBlue else loginInputBorder,
                shape = RoundedCornerShape(10.dp),
            )
            .focusRequester(focusRequester)
            .onFocusChanged { if (it.isFocused) onFocusGained() }
            .clickable { onFocusGained() }
            .padding(horizontal = 18.dp, vertical = verticalPadding),
    ) {
        // An empty value shows the placeholder in the muted color. Text is kept to one line with
        // an ellipsis, so a long email does not change the field height that the layout depends
        // on.
        Text(
            text = displayValue.ifEmpty { placeholder },
            color = if (displayValue.isEmpty()) loginTextMuted else loginTextDark,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

@Preview(name = "LoginScreen — empty", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 1920, heightDp = 1080)
@Composable private fun LoginScreenPreview() { LoginScreen() }

/**
 * Previews at 1920×1080 leave 984dp after padding, so they use the middle tier without the QR
 * shortcut.
 */
@Preview(name = "LoginScreen — error", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 1920, heightDp = 1080)
@Composable private fun LoginScreenErrorPreview() { LoginScreen(errorText = "Email o contraseña incorrectos") }

/**
 * 1280×720 leaves 624dp, which falls into the compact tier below 680.dp.
 */
@Preview(name = "LoginScreen — compact", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 1280, heightDp = 720)
@Composable private fun LoginScreenCompactPreview() { LoginScreen() }

@Preview(name = "LoginScreen — compact error", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 1280, heightDp = 720)
@Composable private fun LoginScreenCompactErrorPreview() { LoginScreen(errorText = "Email o contraseña incorrectos") }

/**
 * 3840×2160 leaves 2064dp, which selects the large tier and shows the QR shortcut.
 */
@Preview(name = "LoginScreen — 4K", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 3840, heightDp = 2160)
@Composable private fun LoginScreenExpandedPreview() { LoginScreen() }

@Preview(name = "LoginScreen — remembered email", uiMode = Configuration.UI_MODE_TYPE_TELEVISION, widthDp = 1920, heightDp = 1080)
@Composable private fun LoginScreenRememberedEmailPreview() { LoginScreen(initialEmail = "juan.perez") }
