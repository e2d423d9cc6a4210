/*
 * Renders a TV sign-in screen that shows either a QR-code layout or a manual credential form,
 * depending on a mode the caller owns. AuthScreen keeps no login state of its own. The bitmap,
 * status and timer texts, loading flags and error all arrive as parameters, and user actions leave
 * through callbacks such as onModeChange, onGenerateQr and onManualSubmit. Sizes come from
 * LoginDimens, which is built from the available width and passed to both panels. In QR mode focus
 * is moved to the QR option row, and explicit up/down links join it to the manual option row. The
 * previews render both modes at compact, default and expanded sizes.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentRed
import com.zalvotor.tv.ui.theme.zalvotorNavy
import com.zalvotor.tv.ui.theme.loginBg
import com.zalvotor.tv.ui.theme.loginDivider
import com.zalvotor.tv.ui.theme.loginInputBg
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginPanelBg
import com.zalvotor.tv.ui.theme.loginTextDark
import com.zalvotor.tv.ui.theme.loginTextSecondary

/**
 * Stateless entry point: switching modes only takes effect when the caller feeds a new mode back
 * in, because both option rows and the QR shortcut just call onModeChange.
 */
@Composable
fun AuthScreen(
    mode: AuthMode,
    onModeChange: (AuthMode) -> Unit,
    bitmap: android.graphics.Bitmap?,
    qrStatusText: String,
    qrTimerText: String,
    qrShowRefresh: Boolean,
    qrIsLoading: Boolean,
    onGenerateQr: () -> Unit,
    manualIsLoading: Boolean,
    manualErrorText: String?,
    initialEmail: String,
    onManualSubmit: (String, String) -> Unit,
) {
    // Remembered here rather than in AuthOptionsWithQr so the effect below can reach the QR row;
    // the same instance survives recompositions and is also used as the manual row's focusUp
    // target.
    val qrOptionFocusRequester = remember { FocusRequester() }

    // Keyed on mode, so it runs on first composition and again on every mode change; switching to
    // MANUAL requests nothing here and leaves focus to LoginFormPanel.
    LaunchedEffect(mode) {
        if (mode == AuthMode.QR) {
            // When the exception is swallowed, no retry happens, and focus stays wherever the
            // system puts it until mode changes again.
            try {
                qrOptionFocusRequester.requestFocus()
            } catch (_: IllegalStateException) {
                // Ignored when the requester is not attached to a node yet.
            }
        }
    }

    ZalvotorTvTheme {
        // The padding modifier shrinks the constraints seen inside, so maxWidth is the screen
        // width minus 96dp; for example, a 960dp-wide window yields a maxWidth of 864dp.
        BoxWithConstraints(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .background(loginBg)
                .padding(horizontal = 48.dp, vertical = 48.dp),
        ) {
            // Recomputed on each composition of this block, so sizes follow the current constraint
            // width, such as the 680dp, 800dp and 1280dp previews.
            val dimens = LoginDimens.from(maxWidth)
            when (mode) {
                // The manual choice is forwarded as onModeChange(MANUAL), so the caller decides
                // whether the form actually appears.
                AuthMode.QR -> AuthOptionsWithQr(
                    bitmap = bitmap,
                    qrStatusText = qrStatusText,
                    qrTimerText = qrTimerText,
                    qrShowRefresh = qrShowRefresh,
                    qrIsLoading = qrIsLoading,
                    onGenerateQr = onGenerateQr,
                    dimens = dimens,
                    onSelectManual = { onModeChange(AuthMode.MANUAL) },
                    qrOptionFocusRequester = qrOptionFocusRequester,
                )
                // Wrapped in a vertical scroll so the whole form stays reachable when its content
                // is taller than the space left after padding, as in the 380dp-tall compact
                // preview; showQrShortcut offers the way back to QR mode.
                AuthMode.MANUAL -> LoginFormPanel(
                    isLoading = manualIsLoading,
                    errorText = manualErrorText,
                    initialEmail = initialEmail,
                    dims = dimens,
                    showQrShortcut = true,
                    onQrLogin = { onModeChange(AuthMode.QR) },
                    onSubmit = onManualSubmit,
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                )
            }
        }
    }
}

/**
 * Lays out a fixed-width column of sign-in options beside a QR panel that takes the rest of the
 * width, and wires D-pad focus between the two option rows.
 */
@Composable
private fun AuthOptionsWithQr(
    bitmap: android.graphics.Bitmap?,
    qrStatusText: String,
    qrTimerText: String,
    qrShowRefresh: Boolean,
    qrIsLoading: Boolean,
    onGenerateQr: () -> Unit,
    dimens: LoginDimens,
    onSelectManual: () -> Unit,
    qrOptionFocusRequester: FocusRequester,
) {
    // Used only for the up/down focus links between the two option rows, so it can live locally.
    val manualOptionFocusRequester = remember { FocusRequester() }
    // IntrinsicSize.Min makes the row as tall as its tallest child's minimum height, which lets
    // both fillMaxHeight children stretch to the same height instead of the QR panel sizing alone.
    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = androidx.compose.ui.Modifier
                .width(dimens.optionListWidth)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Ingresá a tu cuenta",
                color = loginTextDark,
                fontSize = dimens.heroTitleFontSize,
                fontWeight = FontWeight.Bold,
                modifier = androidx.compose.ui.Modifier.padding(bottom = dimens.heroTitleBottomPadding),
            )
            // Always marked selected with a no-op click because this layout is only shown in QR
            // mode; focusDown sends the D-pad down press to the manual row.
            AuthOptionRow(
                icon = painterResource(R.drawable.ic_camera),
                label = "Ingresar con QR",
                selected = true,
                onClick = {},
                dimens = dimens,
                focusRequester = qrOptionFocusRequester,
                focusDown = manualOptionFocusRequester,
            )
            Spacer(Modifier.height(dimens.optionRowSpacing))
            // focusUp mirrors the QR row's focusDown, so up and down move between exactly these
            // two rows.
            AuthOptionRow(
                icon = painterResource(R.drawable.ic_keyboard),
                label = "Ingresar manualmente",
                selected = false,
                onClick = onSelectManual,
                dimens = dimens,
                focusRequester = manualOptionFocusRequester,
                focusUp = qrOptionFocusRequester,
            )
        }

        Spacer(Modifier.width(dimens.optionsToQrSpacing))

        // weight(1f) gives the panel whatever width remains after the option list and spacer. Clip
        // comes before background so the gradient respects the 28dp corners. Vertical padding is
        // three quarters of the horizontal one, e.g. 32dp becomes 24dp.
        Box(
            modifier = androidx.compose.ui.Modifier
                .weight(1f)
                .fillMaxHeight()
                .clip(RoundedCornerShape(28.dp))
                .background(qrPanelBrush())
                .border(1.dp, loginDivider, RoundedCornerShape(28.dp))
                .padding(
                    horizontal = dimens.qrPanelPadding,
                    vertical = dimens.qrPanelPadding * 0.75f,
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Logo and manual shortcut are turned off because the left column already offers the
            // manual option.
            QrPanelContent(
                qrBitmap = bitmap,
                statusText = qrStatusText,
                timerText = qrTimerText,
                showRefreshButton = qrShowRefresh,
                isLoading = qrIsLoading,
                onGenerateQr = onGenerateQr,
                dims = dimens,
                modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                showLogo = false,
                showManualShortcut = false,
            )
        }
    }
}

/**
 * Three-stop gradient from a faint navy tint through the panel colour to a faint red tint; with no
 * start or end given, linearGradient runs from the top-left to the bottom-right of the area it
 * fills.
 */
fun qrPanelBrush(): Brush =
    Brush.linearGradient(
        colors = listOf(
            zalvotorNavy.copy(alpha = 0.16f),
            loginPanelBg,
            accentRed.copy(alpha = 0.1f),
        ),
    )

/**
 * Option row whose colours, shadow and scale are driven by its own focus state, with optional
 * focus wiring supplied by the caller.
 */
@Composable
private fun AuthOptionRow(
    icon: Painter,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    dimens: LoginDimens,
    focusRequester: FocusRequester? = null,
    focusUp: FocusRequester? = null,
    focusDown: FocusRequester? = null,
) {
    // Updated only by onFocusChanged below, so every focus-based style follows real focus rather
    // than the selected flag.
    var isFocused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.06 over 180ms; scale affects drawing only, so a 300dp row looks
    // about 318dp wide without shifting its neighbours.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.06f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "authOptionScale",
    )
    // Each of these when blocks checks focus before selection, so a focused selected row gets the
    // solid accent fill and white text, and the selected tint shows only while the row is
    // unfocused.
    val rowFill = when {
        isFocused -> accentBlue
        selected -> accentBlue.copy(alpha = 0.14f)
        else -> loginPanelBg
    }
    val rowTextColor = when {
        isFocused -> Color.White
        selected -> zalvotorNavy
        else -> loginTextDark
    }
    val iconBackground = when {
        isFocused -> Color.White.copy(alpha = 0.22f)
        selected -> accentBlue.copy(alpha = 0.18f)
        else -> loginInputBg
    }
    val iconTint = when {
        isFocused -> Color.White
        selected -> accentBlue
        else -> loginTextSecondary
    }

    // Modifier order matters: shadow precedes clip so the shadow is not cut off. The focus
    // modifiers sit before clickable so they bind to the focus target that clickable creates.
    // Padding comes last so it insets only the content, not the fill or border.
    Row(
        modifier = androidx.compose.ui.Modifier
            .fillMaxWidth()
            .height(dimens.optionRowHeight)
            .scale(scale)
            .shadow(
                elevation = if (isFocused) 10.dp else 0.dp,
                shape = RoundedCornerShape(14.dp),
                ambientColor = accentBlue.copy(alpha = 0.35f),
                spotColor = accentBlue.copy(alpha = 0.35f),
            )
            .clip(RoundedCornerShape(14.dp))
            .background(rowFill)
            .border(
                width = 1.dp,
                color = when {
                    isFocused -> accentBlue
                    else -> loginInputBorder
                },
                shape = RoundedCornerShape(14.dp),
            )
            .then(if (focusRequester != null) androidx.compose.ui.Modifier.focusRequester(focusRequester) else androidx.compose.ui.Modifier)
            .focusProperties {
                if (focusUp != null) up = focusUp
                if (focusDown != null) down = focusDown
            }
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Circular 36dp badge whose background follows the same focus-then-selected priority as
        // the row.
        Box(
            modifier = androidx.compose.ui.Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(iconBackground),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = icon,
                contentDescription = label,
                modifier = androidx.compose.ui.Modifier.size(19.dp),
                tint = iconTint,
            )
        }
        Spacer(Modifier.width(14.dp))
        // The selected row uses bold text so it still stands out once focus moves to the other
        // row.
        Text(
            label,
            color = rowTextColor,
            fontSize = 16.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
        )
    }
}

/**
 * Default-size QR layout with a null bitmap, so the panel is shown without a QR image.
 */
@Preview(
    name = "AuthScreen QR",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFF3F5FA,
    widthDp = 800,
    heightDp = 520,
    device = "spec:width=1280dp,height=720dp,dpi=213",
)
@Composable
private fun AuthScreenQrPreview() {
    AuthScreen(
        mode = AuthMode.QR,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "Esperando escaneo…",
        qrTimerText = "Expira en 4:59",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * Manual form with a prefilled email at the default size.
 */
@Preview(
    name = "AuthScreen Manual",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFEDF0F7,
    widthDp = 800,
    heightDp = 520,
    device = "spec:width=1280dp,height=720dp,dpi=213",
)
@Composable
private fun AuthScreenManualPreview() {
    AuthScreen(
        mode = AuthMode.MANUAL,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "",
        qrTimerText = "",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "usuario.demo",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * Smallest height among the previews, with an error message, to check that the scrolling form
 * still fits.
 */
@Preview(
    name = "AuthScreen Compact Error",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFEDF0F7,
    widthDp = 680,
    heightDp = 380,
    device = "spec:width=1280dp,height=720dp,dpi=213",
)
@Composable
private fun AuthScreenManualCompactErrorPreview() {
    AuthScreen(
        mode = AuthMode.MANUAL,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "",
        qrTimerText = "",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = "Email o contraseña incorrectos",
        initialEmail = "usuario.demo",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * QR layout at the compact size, to check that the equal-height row and the QR panel fit.
 */
@Preview(
    name = "AuthScreen QR Compact",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFF3F5FA,
    widthDp = 680,
    heightDp = 380,
    device = "spec:width=1280dp,height=720dp,dpi=213",
)
@Composable
private fun AuthScreenQrCompactPreview() {
    AuthScreen(
        mode = AuthMode.QR,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "Esperando escaneo…",
        qrTimerText = "Expira en 4:59",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * Connection-failure state: empty timer and a refresh button shown.
 */
@Preview(
    name = "AuthScreen QR Connection Error",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFF3F5FA,
    widthDp = 800,
    heightDp = 520,
    device = "spec:width=1280dp,height=720dp,dpi=213",
)
@Composable
private fun AuthScreenQrErrorPreview() {
    AuthScreen(
        mode = AuthMode.QR,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "Sin conexión al servidor. Verificá la URL y la red.",
        qrTimerText = "",
        qrShowRefresh = true,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * Manual form at 1280x720 with an empty initial email.
 */
@Preview(
    name = "AuthScreen Manual Expanded",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFEDF0F7,
    widthDp = 1280,
    heightDp = 720,
    device = "spec:width=1920dp,height=1080dp,dpi=240",
)
@Composable
private fun AuthScreenManualExpandedPreview() {
    AuthScreen(
        mode = AuthMode.MANUAL,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "",
        qrTimerText = "",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * Same expanded size as the previous preview, but with a prefilled email.
 */
@Preview(
    name = "AuthScreen Manual Remembered Email",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFEDF0F7,
    widthDp = 1280,
    heightDp = 720,
    device = "spec:width=1920dp,height=1080dp,dpi=240",
)
@Composable
private fun AuthScreenManualRememberedEmailPreview() {
    AuthScreen(
        mode = AuthMode.MANUAL,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "",
        qrTimerText = "",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "usuario.demo",
        onManualSubmit = { _, _ -> },
    )
}

/**
 * QR layout at the expanded 1280x720 size, with the waiting status and countdown text.
 */
@Preview(
    name = "AuthScreen QR Expanded",
    group = "AuthScreen",
    showBackground = true,
    backgroundColor = 0xFFF3F5FA,
    widthDp = 1280,
    heightDp = 720,
    device = "spec:width=1920dp,height=1080dp,dpi=240",
)
@Composable
private fun AuthScreenQrExpandedPreview() {
    AuthScreen(
        mode = AuthMode.QR,
        onModeChange = {},
        bitmap = null,
        qrStatusText = "Esperando escaneo…",
        qrTimerText = "Expira en 4:59",
        qrShowRefresh = false,
        qrIsLoading = false,
        onGenerateQr = {},
        manualIsLoading = false,
        manualErrorText = null,
        initialEmail = "",
        onManualSubmit = { _, _ -> },
    )
}
