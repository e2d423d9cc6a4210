/*
 * Draws a TV login screen for signing in by QR code. The left column holds the QR card, or a
 * looping loading animation, with a timer and status line below it. The right column holds
 * instructions and an optional manual-login button. QrLoginScreen wraps QrPanelContent in the
 * theme and a padded full-screen background, passing the caller's state straight through. Neither
 * composable keeps state of its own. User actions leave only through the onGenerateQr and
 * onManualLogin callbacks. The two previews render the loading and error states at 1920×1080.
 */
package com.zalvotor.tv.ui.login

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.theme.ZalvotorTvTheme
import com.zalvotor.tv.ui.theme.accentBlue
import com.zalvotor.tv.ui.theme.accentBlueFocus
import com.zalvotor.tv.ui.theme.loginBg
import com.zalvotor.tv.ui.theme.loginDivider
import com.zalvotor.tv.ui.theme.loginInputBorder
import com.zalvotor.tv.ui.theme.loginPanelBg
import com.zalvotor.tv.ui.theme.loginTextSecondary

/**
 * Pantalla de login por QR.
 * Split layout: QR a la izquierda (logo + QR + refresh), instrucciones a la derecha.
 */
@Composable
fun QrLoginScreen(
    qrBitmap:          Bitmap?   = null,
    statusText:        String    = "Generando código…",
    timerText:         String    = "",
    showRefreshButton: Boolean   = false,
    isLoading:         Boolean   = true,
    onGenerateQr:      () -> Unit = {},
    onManualLogin:     () -> Unit = {}
) {
    // With every default left in place, the screen opens in its loading state: the bitmap is null
    // and isLoading is true. The left card therefore animates until the caller supplies a bitmap
    // and sets isLoading to false.
    ZalvotorTvTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(loginBg)
                .padding(horizontal = 48.dp, vertical = 48.dp),
            contentAlignment = Alignment.Center
        ) {
            // The logo and the manual shortcut are always turned on here. Only a caller that uses
            // QrPanelContent directly can hide them, since the defaults there are true as well.
            QrPanelContent(
                qrBitmap           = qrBitmap,
                statusText         = statusText,
                timerText          = timerText,
                showRefreshButton  = showRefreshButton,
                isLoading          = isLoading,
                onGenerateQr       = onGenerateQr,
                modifier           = Modifier.fillMaxWidth(),
                showLogo           = true,
                showManualShortcut = true,
                onManualLogin      = onManualLogin
            )
        }
    }
}

/**
 * Panel QR reutilizable.
 *
 * @param showManualShortcut Muestra un botón opcional de login manual debajo del
 * callout "Cómo funciona".
 */
@Composable
fun QrPanelContent(
    qrBitmap:          Bitmap?,
    statusText:        String,
    timerText:         String,
    showRefreshButton: Boolean,
    isLoading:         Boolean,
    onGenerateQr:      () -> Unit,
    modifier:          Modifier         = Modifier,
    showLogo:          Boolean          = true,
    showManualShortcut: Boolean         = true,
    onManualLogin:     () -> Unit       = {}
) {
    // height(IntrinsicSize.Min) sizes the Row to the taller column's minimum intrinsic height.
    // Both fillMaxHeight columns and the divider then stretch to that height, not to the whole
    // parent. The divider's padding is applied before its width, so it takes 40 + 1 + 40 = 81dp of
    // width while painting only the inner 1dp line.
    Row(
        modifier          = modifier.height(IntrinsicSize.Min)
    ) {

        // ── Columna izquierda: QR card ────────────────────────────────────────
        Column(
            modifier            = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The padding comes after height(56.dp), so it sits inside those 56dp. That leaves 56
            // − 22 = 34dp of height for the logo image, which ContentScale.Fit scales without
            // cropping.
            if (showLogo) {
                Image(
                    painter             = painterResource(R.drawable.zalvotor_logo_lockup_color),
                    contentDescription  = "Lumora — Streaming for CCTV",
                    modifier            = Modifier.height(56.dp).padding(bottom = 22.dp),
                    contentScale        = ContentScale.Fit
                )
            }

            // The text color is read from the theme file by its full package name, not through an
            // import.
            Text(
                text       = "Escaneá con tu celular",
                fontSize   = 24.sp,
                fontWeight = FontWeight.Bold,
                color      = com.zalvotor.tv.ui.theme.loginTextDark,
                modifier   = Modifier.padding(bottom = 28.dp)
            )

            // The card is 260dp square, and the 14dp inner padding leaves 232dp for the QR code or
            // the animation. The shadow is applied before the clip so the clip does not cut it
            // away. The border is drawn after the white background so it stays visible on top.
            Box(
                modifier         = Modifier
                    .size(260.dp)
                    .shadow(
                        elevation    = 10.dp,
                        shape        = RoundedCornerShape(12.dp),
                        ambientColor = Color.Black.copy(alpha = 0.1f),
                        spotColor    = Color.Black.copy(alpha = 0.1f)
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .border(1.dp, loginInputBorder, RoundedCornerShape(12.dp))
                    .padding(14.dp),
                contentAlignment = Alignment.Center
            ) {
                // The animation shows when either condition holds. A finished load with no bitmap,
                // as in the error preview, still shows the spinner, not an empty card. In the else
                // branch qrBitmap is smart-cast to non-null, so no null check is needed there.
                if (isLoading || qrBitmap == null) {
                    // The composition is parsed from the app's assets, and its value stays null
                    // until parsing finishes.
                    val composition = rememberLottieComposition(
                        LottieCompositionSpec.Asset("tv_loading_anim.json")
                    )
                    // IterateForever keeps the animation looping for as long as this branch stays
                    // in composition. Switching to the bitmap drops this state.
                    val progress = animateLottieCompositionAsState(
                        composition = composition.value,
                        iterations  = LottieConstants.IterateForever
                    )
                    // Progress is passed as a lambda, so it is read when the frame is drawn and
                    // not when the composable is recomposed.
                    LottieAnimation(
                        composition = composition.value,
                        progress    = { progress.value },
                        modifier    = Modifier.fillMaxSize()
                    )
                } else {
                    // FillBounds stretches the bitmap to the full 232dp square without keeping its
                    // aspect ratio. A square QR bitmap fills it exactly.
                    Image(
                        bitmap             = qrBitmap.asImageBitmap(),
                        contentDescription = "Código QR",
                        contentScale       = ContentScale.FillBounds,
                        modifier           = Modifier.fillMaxSize()
                    )
                }
            }

            // An empty timerText removes the timer entirely, together with its 14dp top gap.
            if (timerText.isNotEmpty()) {
                Text(
                    text     = timerText,
                    fontSize = 14.sp,
                    color    = loginTextSecondary,
                    modifier = Modifier.padding(top = 14.dp)
                )
            }

            // The status line is always shown. Text longer than 280dp wraps onto centered lines
            // below the card.
            Text(
                text      = statusText,
                fontSize  = 15.sp,
                color     = loginTextSecondary,
                modifier  = Modifier.padding(top = 8.dp).widthIn(max = 280.dp),
                textAlign = TextAlign.Center
            )

            // The Spacer sits inside the same condition as the button, so the extra 20dp gap
            // appears only when the refresh button does. Clicking the button calls onGenerateQr
            // directly.
            if (showRefreshButton) {
                Spacer(Modifier.height(20.dp))
                Button(
                    onClick        = onGenerateQr,
                    shape          = ButtonDefaults.shape(RoundedCornerShape(8.dp)),
                    colors         = ButtonDefaults.colors(
                        containerColor        = accentBlue,
                        contentColor          = Color.White,
                        focusedContainerColor = accentBlueFocus,
                        focusedContentColor   = Color.White
                    )
                ) {
                    // The label is fixed text and does not depend on the error or the timer.
                    Text("Actualizar código", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // ── Divisor vertical ─────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 40.dp)
                .width(1.dp)
                .background(loginDivider)
        )

        // ── Columna derecha: instrucciones ────────────────────────────────────
        Column(
            modifier            = Modifier.weight(1f).fillMaxHeight().padding(start = 16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The instructions are start-aligned. The 16dp start padding adds to the 40dp the
            // divider already reserves on this side.
            Text(
                text       = "¿Cómo funciona?",
                fontSize   = 26.sp,
                fontWeight = FontWeight.Bold,
                color      = com.zalvotor.tv.ui.theme.loginTextDark,
                modifier   = Modifier.padding(bottom = 16.dp)
            )

            // Callout: si ya tienen la app abierta, escanean desde ahí (entran con un toque)
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(accentBlue.copy(alpha = 0.08f))
                    .border(1.dp, accentBlue.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp)
            ) {
                // The callout box spans 92% of the column width. It uses an 8% tint of accentBlue
                // as its background and a 35% tint as its border.
                Text(
                    text       = "¿Ya tenés la app Lumora? Abrila y escaneá desde ahí — entrás con un toque, sin escribir nada.",
                    fontSize   = 14.sp,
                    color      = com.zalvotor.tv.ui.theme.zalvotorNavy,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 19.sp
                )
            }

            // This gap separates the callout from the camera-based instructions below it.
            Spacer(Modifier.height(22.dp))

            Text(
                text     = "Si no la tenés, escaneá con la cámara del celular:",
                fontSize = 14.sp,
                color    = loginTextSecondary,
                modifier = Modifier.padding(bottom = 14.dp)
            )

            // The step numbers are part of the strings themselves. Reordering or adding steps
            // means renumbering the text by hand.
            val steps = listOf(
                "1.  Abrí la cámara de tu celular",
                "2.  Apuntá al código QR de la izquierda",
                "3.  Ingresá tu email",
                "4.  Recibirás un código por email",
                "5.  Ingresá el código -> ¡listo!"
            )

            // With five steps, lastIndex is 4, so only "5. …" gets 44dp of bottom padding while
            // the others get 18dp. This leaves a wider gap before the manual-login button, or at
            // the end of the column when the button is hidden.
            steps.forEachIndexed { idx, step ->
                Text(
                    text     = step,
                    fontSize = 16.sp,
                    color    = loginTextSecondary,
                    modifier = Modifier.padding(bottom = if (idx == steps.lastIndex) 44.dp else 18.dp)
                )
            }

            // Atajo opcional al login manual.
            if (showManualShortcut) {
                // When unfocused, the button uses the panel background with a 1dp border. When
                // focused by the remote, it switches to accentBlue with white text, so focus is
                // visible on TV.
                Button(
                    onClick  = onManualLogin,
                    modifier = Modifier.height(52.dp),
                    shape    = ButtonDefaults.shape(RoundedCornerShape(10.dp)),
                    colors   = ButtonDefaults.colors(
                        containerColor        = loginPanelBg,
                        contentColor          = com.zalvotor.tv.ui.theme.loginTextDark,
                        focusedContainerColor = accentBlue,
                        focusedContentColor   = Color.White
                    ),
                    border   = ButtonDefaults.border(
                        border = Border(
                            border = androidx.compose.foundation.BorderStroke(1.dp, loginInputBorder)
                        )
                    )
                ) {
                    // Clicking this button only calls onManualLogin. Navigation to the manual
                    // login is up to the caller.
                    Text("Iniciar sesión con cuenta Lumora", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

// ─── Previews ─────────────────────────────────────────────────────────────────

@Preview(name = "Loading — 1920×1080", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun QrLoginScreenLoadingPreview() {
    // The loading preview leaves qrBitmap at its null default, so the card shows the Lottie
    // animation.
    QrLoginScreen(statusText = "Generando código…", isLoading = true)
}

/**
 * The error preview turns loading off and shows the refresh button, but provides no bitmap.
 */
@Preview(name = "Error — 1920×1080", showBackground = true, widthDp = 1920, heightDp = 1080)
@Composable
private fun QrLoginScreenErrorPreview() {
    // Because qrBitmap is null, the card still shows the animation even though isLoading is false.
    // The error message appears as the status line, with the "Actualizar código" button below it.
    QrLoginScreen(
        qrBitmap          = null,
        statusText        = "Sin conexión al servidor. Verificá la URL y la red.",
        showRefreshButton = true,
        isLoading         = false
    )
}
