/*
 * Draws a full-screen navy box with the logo at its centre and a loading indicator pinned near the
 * bottom edge, both stacked inside a single Box.
 */
package com.zalvotor.tv.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalvotor.tv.R
import com.zalvotor.tv.ui.components.BrandLoadingIndicator
import com.zalvotor.tv.ui.theme.zalvotorNavy

/**
 * Splash shown while [SplashActivity] routes. It continues the window background
 * (splash_screen: the logo centred on navy) and adds the brand loader below it.
 */
@Composable
fun ZalvotorSplash() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(zalvotorNavy),
        contentAlignment = Alignment.Center
    ) {
        // The Box's contentAlignment centres the logo; Fit keeps the whole image inside the 96 dp
        // square without cropping it.
        Image(
            painter = painterResource(R.drawable.splash_logo),
            contentDescription = "Zalvotor",
            modifier = Modifier.size(96.dp),
            contentScale = ContentScale.Fit
        )
        // align overrides the Box's centre alignment for this child only; the 72 dp bottom padding
        // lifts the 56 dp indicator off the edge, and dark = true is passed because it sits on the
        // navy background.
        BrandLoadingIndicator(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 72.dp)
                .size(56.dp),
            dark = true
        )
    }
}
