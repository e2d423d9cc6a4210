/*
 * Draws a two-column QR login panel whose content comes entirely from its parameters. The left
 * column holds an optional logo, a heading, a square box that cross-fades between a loading
 * indicator and the QR bitmap, an optional timer, a status line and an animated regenerate button.
 * A 1dp divider separates it from the right column, which shows instructions and, at the bottom,
 * either a manual-login button or a hint. Sizes that vary come from dims, and taps reach the
 * caller only through onGenerateQr and onManualLogin. Two private RowScope helpers supply the
 * button labels.
 */
package com.zalvotor.tv.ui.login

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentBlueFocus
import com.zalvotor.tv.ui.theme.zalvotorNavy
import com.zalvotor.tv.ui.theme.loginDivider
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginPanelBg
import com.zalvotor.tv.ui.theme.loginTextDark
import com.zalvotor.tv.ui.theme.loginTextSecondary

/**
 * Contenido del panel QR: a la izquierda el QR, el timer, el estado y el CTA de
 * regenerar; a la derecha las instrucciones del flujo.
 */
@Composable
fun QrPanelContent(
    qrBitmap: Bitmap?,
    statusText: String,
    timerText: String,
    showRefreshButton: Boolean,
    isLoading: Boolean,
    onGenerateQr: () -> Unit,
    dims: LoginDimens,
    modifier: Modifier = Modifier,
    showLogo: Boolean = true,
    showManualShortcut: Boolean = true,
    onManualLogin: () -> Unit = {},
) {
    // The Row takes the tallest minimum intrinsic height of its children as its own height. The
    // fillMaxHeight on both columns and on the divider then resolve to that height rather than to
    // the parent's full height, so SpaceBetween in the right column pins its bottom block to the
    // left column's height.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        verticalAlignment = Alignment.Top,
    ) {
        // Columna izquierda: imagen del QR + instrucción.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Height is applied before padding, so the 22dp bottom padding sits inside the 56dp.
            // That leaves the logo 34dp of drawing height, scaled with Fit.
            if (showLogo) {
                Image(
                    painter = painterResource(id = R.drawable.zalvotor_logo_lockup_color),
                    contentDescription = "Zalvotor — Streaming for CCTV",
                    modifier = Modifier.height(56.dp).padding(bottom = 22.dp),
                    contentScale = ContentScale.Fit,
                )
            }
            // Only the gap below the heading comes from dims; its font size and weight are fixed.
            Text(
                text = "Escaneá con tu celular",
                modifier = Modifier.padding(bottom = dims.subtitleBottomPadding),
                color = loginTextDark,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            // Modifier order matters here: size fixes the outer square, shadow and clip share the
            // 12dp corners, and background and border are drawn inside the clip. The 14dp padding
            // then shrinks the content area, so a 240dp box, for example, leaves a 212dp square
            // for the QR or indicator.
            Box(
                modifier = Modifier
                    .size(dims.qrBoxSize)
                    .shadow(
                        elevation = 10.dp,
                        shape = RoundedCornerShape(12.dp),
                        ambientColor = Color.Black.copy(alpha = 0.1f),
                        spotColor = Color.Black.copy(alpha = 0.1f),
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .border(1.dp, loginInputBorder, RoundedCornerShape(12.dp))
                    .padding(14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The loading indicator stays up until a bitmap exists, even if isLoading is
                // false. The outgoing image still recomposes while it fades out, after a new
                // code has cleared qrBitmap, so the image branch draws only a non-null bitmap.
                AnimatedContent(
                    targetState = isLoading || qrBitmap == null,
                    transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(140)) },
                    label = "qr-content",
                ) { showLoading ->
                    if (showLoading) {
                        // The indicator is sized from the full box, not the padded area. With a
                        // 240dp box it is 168dp, which fits inside the 212dp left after padding.
                        BrandLoadingIndicator(
                            modifier = Modifier.size(dims.qrBoxSize * 0.7f),
                        )
                    } else {
                        qrBitmap?.let {
                            // FillBounds scales the bitmap to exactly fill the padded square,
                            // without keeping its aspect ratio.
                            Image(
                                bitmap = it.asImageBitmap(),
                                contentDescription = "Código QR",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.FillBounds,
                            )
                        }
                    }
                }
            }
            // With an empty timerText the Text is not composed at all, so its 14dp top gap
            // disappears as well.
            if (timerText.isNotEmpty()) {
                Text(
                    text = timerText,
                    modifier = Modifier.padding(top = 14.dp),
                    color = loginTextSecondary,
                    fontSize = 14.sp,
                )
            }
            // The status line is always composed, even when empty. Its width is capped at 280dp,
            // so long messages wrap into centred lines under the QR.
            Text(
                text = statusText,
                modifier = Modifier.padding(top = 8.dp).widthIn(max = 280.dp),
                color = loginTextSecondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            // CTA secundario (regenerar QR).
            AnimatedVisibility(
                visible = showRefreshButton,
                enter = fadeIn(tween(220)) + scaleIn(tween(220), initialScale = 0.9f),
                exit = fadeOut(tween(140)) + scaleOut(tween(140), targetScale = 0.9f),
            ) {
                // The 20dp spacer lives inside the animated block, so the gap above the button
                // fades in and out with it. When the button is hidden, no empty space remains.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(Modifier.height(20.dp))
                    // On TV this button takes D-pad focus and switches to accentBlueFocus while
                    // focused. A click calls onGenerateQr directly, with no local state change.
                    Button(
                        onClick = onGenerateQr,
                        shape = ButtonDefaults.shape(shape = RoundedCornerShape(8.dp)),
                        colors = ButtonDefaults.colors(
                            containerColor = accentBlue,
                            contentColor = Color.White,
                            focusedContainerColor = accentBlueFocus,
                            focusedContentColor = Color.White,
                        ),
                    ) { qrGenerateButtonContent() }
                }
            }
        }

        // Separador vertical.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 40.dp)
                .width(1.dp)
                .background(loginDivider),
        )

        // Columna derecha: instrucciones (arriba) + atajo a login manual (abajo).
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 16.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Grouping the hero box and the fallback text into one Column makes SpaceBetween treat
            // them as a single top block. The shortcut button or hint then forms the bottom block.
            Column(horizontalAlignment = Alignment.Start) {
                // Hero destacado: la oferta principal en pantalla (escanear desde la app).
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.92f)
                        .clip(RoundedCornerShape(10.dp))
                        .background(accentBlue.copy(alpha = 0.08f))
                        .border(1.dp, accentBlue.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // This text is the highlighted offer inside the tinted box: an 8% accentBlue
                    // fill with a 35% accentBlue border.
                    Text(
                        text = "¿Ya tenés la app Zalvotor? Abrila y escaneá desde ahí — entrás con un toque, sin escribir nada.",
                        color = zalvotorNavy,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 19.sp,
                    )
                }
                // The gap between the hero box and the fallback instructions comes from
                // dims.chipsTopSpacing.
                Spacer(Modifier.height(dims.chipsTopSpacing))
                // Width 0.92 matches the hero box above, so both blocks share the same right edge.
                Text(
                    text = "Si no la tenés, escaneá con la cámara del celular, ingresá tu email y confirmá con el código que te llega por correo.",
                    modifier = Modifier.fillMaxWidth(0.92f),
                    color = loginTextSecondary,
                    fontSize = 14.sp,
                    lineHeight = 19.sp,
                )
            }
            // When showManualShortcut is true a focusable button is shown; otherwise a divider and
            // a hint pointing to the side menu take its place. With the default empty
            // onManualLogin, clicking the button does nothing.
            if (showManualShortcut) {
                // Acción secundaria: atajo al login manual.
                Button(
                    onClick = onManualLogin,
                    modifier = Modifier.height(52.dp),
                    shape = ButtonDefaults.shape(shape = RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.colors(
                        containerColor = loginPanelBg,
                        contentColor = loginTextDark,
                        focusedContainerColor = accentBlue,
                        focusedContentColor = Color.White,
                    ),
                    border = ButtonDefaults.border(border = Border(BorderStroke(1.dp, loginInputBorder))),
                ) { qrManualButtonContent() }
            } else {
                // This branch holds no focusable element, so D-pad focus in the right column has
                // nowhere to land.
                Column(horizontalAlignment = Alignment.Start) {
                    // The 1dp rule uses the same 0.92 width as the texts, so it lines up with the
                    // hero box and the hint.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.92f)
                            .height(1.dp)
                            .background(loginDivider),
                    )
                    // The gap below the rule uses dims.qrStepSpacing rather than a fixed value.
                    Spacer(Modifier.height(dims.qrStepSpacing))
                    Text(
                        text = "¿Preferís no usar el QR? Elegí \"Ingresar manualmente\" en el menú de la izquierda.",
                        modifier = Modifier.fillMaxWidth(0.92f),
                        color = loginTextSecondary,
                        fontSize = 14.sp,
                        lineHeight = 19.sp,
                    )
                }
            }
        }
    }
}

// Content of the "Generar nuevo QR" button.
@Composable
private fun RowScope.qrGenerateButtonContent() {
    // The explicit white overrides the button's content colour. Since the regenerate button sets
    // white for both normal and focused states, the text looks the same either way.
    Text(
        "Generar nuevo QR",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

// Content of the "Ingresar manualmente" shortcut.
@Composable
private fun RowScope.qrManualButtonContent() {
    // No colour is set here, so the Text follows the content colour the Button provides. It
    // therefore switches from loginTextDark to white when the shortcut gains focus.
    Text(
        "Ingresar manualmente",
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
