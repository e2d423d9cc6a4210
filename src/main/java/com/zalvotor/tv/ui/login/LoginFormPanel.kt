/*
 * Renders a TV login screen with an email/password form on the left and an on-screen keyboard
 * panel on the right, side by side. LoginFormPanel owns the email, password and active-field
 * state, and the keyboard edits whichever field is active through the local helper functions.
 * Field focus or clicks switch the active field, which also shows or hides the email domain chips
 * and scrolls the submit row into view. Submission goes through a single guarded path that ignores
 * presses while loading.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import com.zalvotor.tv.ui.theme.AccentBlue
import com.zalvotor.tv.ui.theme.AccentBlueFocus
import com.zalvotor.tv.ui.theme.AccentRed
import com.zalvotor.tv.ui.theme.LoginBg
import com.zalvotor.tv.ui.theme.LoginDivider
import com.zalvotor.tv.ui.theme.LoginInputBg
import com.zalvotor.tv.ui.theme.LoginInputBorder
import com.zalvotor.tv.ui.theme.LoginLabel
import com.zalvotor.tv.ui.theme.LoginTextDark
import com.zalvotor.tv.ui.theme.LoginTextMuted
import com.zalvotor.tv.ui.theme.LoginTextSecondary

import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LoginFormPanel(
    isLoading: Boolean,
    errorText: String?,
    initialEmail: String,
    onSubmit: (email: String, password: String) -> Unit,
    dims: LoginDimens,
    showQrShortcut: Boolean,
    onQrLogin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on initialEmail, so a new initial value from the caller resets the typed email. The
    // password is not keyed and keeps its text across that change.
    var email by remember(initialEmail) { mutableStateOf(initialEmail) }
    var password by remember { mutableStateOf("") }
    // Decides which field the keyboard edits, which field is drawn highlighted and whether the
    // domain chips show. It starts on EMAIL.
    var activeField by remember { mutableStateOf(ActiveField.EMAIL) }

    // Attached to the email FieldDisplay and also handed to TvKeyboard, so both sides share the
    // same requester instance.
    val emailFocus = remember { FocusRequester() }

    val passwordFocus = remember { FocusRequester() }

    // Only used by TvKeyboard, which receives it below. The one-shot effect that follows requests
    // focus on it.
    val initialFocus = remember { FocusRequester() }
    val scrollSubmitIntoView = remember { BringIntoViewRequester() }
    // A scope tied to this composable rather than to an effect, so a scroll it launches keeps
    // running when an effect below restarts on a new key.
    val coroutineScope = rememberCoroutineScope()

    // The Unit key runs this once, on first composition, and never again on recomposition.
    LaunchedEffect(Unit) {
        initialFocus.requestFocus()
    }

    // Restarts on every active-field change but scrolls only on entering PASSWORD. The submit row
    // then stays visible while the password is typed, for example after confirming the email
    // field.
    LaunchedEffect(activeField) {
        if (activeField == ActiveField.PASSWORD) {
            coroutineScope.launch { scrollSubmitIntoView.bringIntoView() }
        }
    }
    // Keyed on the error text itself, so the same message arriving twice in a row does not scroll
    // again. Clearing it to null does nothing.
    LaunchedEffect(errorText) {
        if (errorText != null) {
            coroutineScope.launch { scrollSubmitIntoView.bringIntoView() }
        }
    }

    // Reads the current email and password at call time and sends them unchanged, even if empty.
    // Presses while isLoading is true are dropped, which blocks double submission from the button
    // or the keyboard's confirm key.
    fun trySubmit() {
        if (isLoading) return
        onSubmit(email, password)
    }

    // Called by TvKeyboard for each character key and for space. Any ActiveField value other than
    // EMAIL or PASSWORD makes typing a no-op.
    fun appendToActiveField(char: String) {
        when (activeField) {
            ActiveField.EMAIL -> email += char
            ActiveField.PASSWORD -> password += char
            else -> Unit
        }
    }

    // Removes one trailing character. The emptiness check makes backspace on an empty field a
    // no-op rather than a rewrite of the state.
    fun backspaceActiveField() {
        when (activeField) {
            ActiveField.EMAIL -> if (email.isNotEmpty()) email = email.dropLast(1)
            ActiveField.PASSWORD -> if (password.isNotEmpty()) password = password.dropLast(1)
            else -> Unit
        }
    }

    // Acts as a two-step confirm. On EMAIL it only moves the active field to PASSWORD, which hides
    // the chips and triggers the scroll effect. On any other field it submits.
    fun confirmActiveField() {
        if (activeField == ActiveField.EMAIL) {
            activeField = ActiveField.PASSWORD
        } else {
            trySubmit()
        }
    }

    // IntrinsicSize.Min sizes the row to its children's minimum intrinsic heights. With both
    // children using fillMaxHeight, the form column and the keyboard panel end up the same height.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Bienvenido",
                color = LoginTextDark,
                fontSize = dims.titleFontSize,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = dims.titleBottomPadding)
            )
            Text(
                text = "Ingresá con el email y la contraseña de tu cuenta Zalvotor.",
                color = LoginTextSecondary,
                fontSize = 16.sp,
                modifier = Modifier.padding(bottom = dims.subtitleBottomPadding)
            )

            // The error box and its spacer are laid out only while errorText is non-null, so the
            // form shifts down when an error appears.
            if (errorText != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(AccentRed.copy(alpha = 0.08f))
                        .border(1.dp, AccentRed.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 14.dp, vertical = dims.errorBoxVerticalPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(errorText, color = AccentRed, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(dims.errorBottomSpacing))
            }

            Text(
                text = "EMAIL",
                color = LoginLabel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.06.sp,
                modifier = Modifier.padding(bottom = dims.labelBottomPadding)
            )

            // Shows the raw email text. Focus or a click here makes EMAIL the active field.
            FieldDisplay(
                displayValue = email,
                placeholder = "tu@email.com",
                isActive = activeField == ActiveField.EMAIL,
                onFocusGained = { activeField = ActiveField.EMAIL },
                focusRequester = emailFocus,
                verticalPadding = dims.fieldVerticalPadding
            )

            // The chips are tied to the active field rather than to focus, so they stay visible
            // while keyboard keys have focus, as long as EMAIL is the active field.
            val showDomainChips = activeField == ActiveField.EMAIL
            AnimatedVisibility(visible = showDomainChips) {
                Column {
                    Spacer(Modifier.height(dims.chipsTopSpacing))
                    // Picking a chip rewrites the email through applyEmailDomain instead of
                    // appending, so switching chips replaces the earlier domain.
                    EmailDomainChips(
                        onDomainSelected = { domain ->
                            email = applyEmailDomain(email, domain)
                        },
                        dims = dims
                    )
                }
            }

            Spacer(Modifier.height(dims.fieldSpacing))

            Text(
                text = "CONTRASEÑA",
                color = LoginLabel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.06.sp,
                modifier = Modifier.padding(bottom = dims.labelBottomPadding)
            )
            // One bullet per character, so the length shows but the text does not. An empty
            // password shows the placeholder instead.
            FieldDisplay(
                displayValue = "•".repeat(password.length),
                placeholder = "Ingresá tu contraseña",
                isActive = activeField == ActiveField.PASSWORD,
                onFocusGained = { activeField = ActiveField.PASSWORD },
                focusRequester = passwordFocus,
                verticalPadding = dims.fieldVerticalPadding
            )

            Spacer(Modifier.height(dims.preSubmitSpacing))

            // Registered as the target of scrollSubmitIntoView, so the active-field and error
            // effects scroll this row into view.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .bringIntoViewRequester(scrollSubmitIntoView),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Uses the same guarded trySubmit as the keyboard's confirm key. While loading,
                // the button stays shown but its presses do nothing.
                Button(
                    onClick = ::trySubmit,
                    shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = AccentBlue,
                        contentColor = Color.White,
                        focusedContainerColor = AccentBlueFocus,
                        focusedContentColor = Color.White
                    ),
                    modifier = Modifier
                        .weight(1f)
                        .height(dims.buttonHeight)
                ) {
                    Text("Iniciar sesión", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
                // The spinner and its gap are added only while loading, and the weighted button
                // shrinks to leave room for them.
                if (isLoading) {
                    Spacer(Modifier.width(16.dp))
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = AccentBlue,
                        strokeWidth = 2.dp
                    )
                }
            }

            // The divider and the QR button are left out entirely when showQrShortcut is false.
            if (showQrShortcut) {
                Spacer(Modifier.height(dims.postSubmitSpacing))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(LoginDivider)
                )
                Spacer(Modifier.height(dims.postDividerSpacing))

                // Calls onQrLogin directly, with no isLoading check, unlike the submit button.
                Button(
                    onClick = onQrLogin,
                    shape = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = LoginBg,
                        contentColor = LoginTextSecondary,
                        focusedContainerColor = AccentBlue,
                        focusedContentColor = Color.White
                    ),
                    border = ButtonDefaults.border(
                        border = Border(
                            border = BorderStroke(1.dp, LoginInputBorder)
                        )
                    ),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dims.secondaryButtonHeight)
                ) {
                    Text(
                        "Ingresar con QR",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

        }

        Spacer(Modifier.width(dims.optionsToQrSpacing))

        // Takes the same weight as the form column, so the two halves split the row width equally
        // after the fixed spacer. As an example, a qrPanelPadding of 40dp gives 24dp top and
        // bottom.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(28.dp))
                .background(qrPanelBrush())
                .border(1.dp, LoginDivider, RoundedCornerShape(28.dp))
                // Vertical padding is a fraction of the horizontal one.
                .padding(horizontal = dims.qrPanelPadding, vertical = dims.qrPanelPadding * 0.6f)
        ) {
            // The keyboard edits state only through these callbacks. Space reuses the character
            // path with a single space. It also receives the field requesters and the initial
            // requester created above.
            TvKeyboard(
                activeField = activeField,
                onCharKey = ::appendToActiveField,
                onSpace = { appendToActiveField(" ") },
                onBackspace = ::backspaceActiveField,
                onConfirm = ::confirmActiveField,
                emailFieldFocusRequester = emailFocus,
                passwordFieldFocusRequester = passwordFocus,
                initialFocusRequester = initialFocus,
                dims = dims,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Lays out exactly four domain chips in a two-by-two grid, and each chip's weight of 1f splits its
 * row evenly around the 8dp gap.
 */
@Composable
private fun EmailDomainChips(
    onDomainSelected: (String) -> Unit,
    dims: LoginDimens
) {
    // Remembered so the list is built once per composition lifetime. The hard-coded indices below
    // need it to keep at least four entries.
    val domains = remember {
        listOf("@gmail.com", "@hotmail.com", "@outlook.com", "@yahoo.com")
    }
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            DomainChip(domains[0], onClick = { onDomainSelected(domains[0]) }, modifier = Modifier.weight(1f), verticalPadding = dims.chipVerticalPadding)
            Spacer(Modifier.width(8.dp))
            DomainChip(domains[1], onClick = { onDomainSelected(domains[1]) }, modifier = Modifier.weight(1f), verticalPadding = dims.chipVerticalPadding)
        }
        Spacer(Modifier.height(dims.chipsRowSpacing))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            DomainChip(domains[2], onClick = { onDomainSelected(domains[2]) }, modifier = Modifier.weight(1f), verticalPadding = dims.chipVerticalPadding)
            Spacer(Modifier.width(8.dp))
            DomainChip(domains[3], onClick = { onDomainSelected(domains[3]) }, modifier = Modifier.weight(1f), verticalPadding = dims.chipVerticalPadding)
        }
    }
}

/**
 * Draws one focusable domain button that grows, casts a blue shadow and turns blue while focused.
 */
@Composable
private fun DomainChip(
    label: String,
    onClick: () -> Unit,
    verticalPadding: Dp,
    modifier: Modifier = Modifier
) {
    // Tracked locally from onFocusChanged, because focus is the only state that drives the chip's
    // look.
    var focused by remember { mutableStateOf(false) }
    val chipShape = RoundedCornerShape(8.dp)
    // Animates from 1.0 to 1.08 over 180ms in either direction as focus changes, so an 80dp-wide
    // chip grows to about 86dp.
    val scale by animateFloatAsState(
        targetValue = if (focused) 1.08f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "domainChipScale"
    )
    // onFocusChanged sits before clickable in the chain, and clickable provides the focus target.
    // That order lets the chip see its own focus changes. Scale comes first, so the shadow, border
    // and text all grow together.
    Box(
        modifier = modifier
            .scale(scale)
            .shadow(
                elevation = if (focused) 8.dp else 0.dp,
                shape = chipShape,
                ambientColor = AccentBlue.copy(alpha = 0.35f),
                spotColor = AccentBlue.copy(alpha = 0.35f)
            )
            .clip(chipShape)
            .background(if (focused) AccentBlue else LoginInputBg)
            .border(1.dp, if (focused) AccentBlue else LoginInputBorder, chipShape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = verticalPadding),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (focused) Color.White else LoginTextDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

fun applyEmailDomain(current: String, domain: String): String {
    val localPart = current.substringBefore('@').ifBlank { return current }
    return localPart + domain
}

/**
 * Draws a read-only input box. It only shows text, and the keyboard is the one that edits it.
 */
@Composable
private fun FieldDisplay(
    displayValue: String,
    placeholder: String,
    isActive: Boolean,
    onFocusGained: () -> Unit,
    focusRequester: FocusRequester,
    verticalPadding: Dp,
    modifier: Modifier = Modifier
) {
    // Grows active fields by 2% over 180ms. A 400dp-wide field reaches about 408dp.
    val fieldScale by animateFloatAsState(
        targetValue = if (isActive) 1.02f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "fieldDisplayScale"
    )
    // The active state is drawn with a 10dp blue shadow and a 2dp blue border. Otherwise there is
    // no shadow and a 1dp neutral border.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scale(fieldScale)
            .shadow(
                elevation = if (isActive) 10.dp else 0.dp,
                shape = RoundedCornerShape(10.dp),
                ambientColor = AccentBlue.copy(alpha = 0.35f),
                spotColor = AccentBlue.copy(alpha = 0.35f)
            )
            .clip(RoundedCornerShape(10.dp))
            .background(LoginInputBg)
            .border(
                width = if (isActive) 2.dp else 1.dp,
                color = if (isActive) AccentBlue else LoginInputBorder,
                shape = RoundedCornerShape(10.dp)
            )
            .focusRequester(focusRequester)
            .onFocusChanged { if (it.isFocused) onFocusGained() }
            .clickable { onFocusGained() }
            .padding(horizontal = 18.dp, vertical = verticalPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // Limited to one line with no wrapping and an ellipsis, so a long email or password is cut
        // at the end instead of growing the box. The placeholder uses the muted color only while
        // the value is empty.
        Text(
            text = if (displayValue.isNotEmpty()) displayValue else placeholder,
            color = if (displayValue.isNotEmpty()) LoginTextDark else LoginTextMuted,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}
