package com.zalvotor.tv.ui.login

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Sizes, spacings and font sizes used by the login UI, grouped into a single
 * value object.
 */
internal data class LoginDimens(
    val cardMaxWidth: Dp,
    val logoHeight: Dp,
    val logoBottomPadding: Dp,
    val cardHorizontalPadding: Dp,
    val cardVerticalPadding: Dp,
    val titleFontSize: TextUnit,
    val titleBottomPadding: Dp,
    val subtitleBottomPadding: Dp,
    val labelBottomPadding: Dp,
    val fieldVerticalPadding: Dp,
    val fieldSpacing: Dp,
    val preSubmitSpacing: Dp,
    val postSubmitSpacing: Dp,
    val postDividerSpacing: Dp,
    val qrHintBottomPadding: Dp,
    val buttonHeight: Dp,
    val secondaryButtonHeight: Dp,
    val errorBoxVerticalPadding: Dp,
    val errorBottomSpacing: Dp,
    val chipsTopSpacing: Dp,
    val chipsRowSpacing: Dp,
    val chipVerticalPadding: Dp,
    val heroTitleFontSize: TextUnit,
    val heroTitleBottomPadding: Dp,
    val optionRowHeight: Dp,
    val optionRowSpacing: Dp,
    val optionListWidth: Dp,
    val optionsToQrSpacing: Dp,
    val qrPanelPadding: Dp,

    // On-screen keyboard
    val keyboardKeyHeight: Dp,
    val keyboardKeySpacing: Dp,
    val keyboardRowSpacing: Dp,
    val keyboardKeyFontSize: TextUnit,
    val keyboardConfirmFontSize: TextUnit,

    val qrBoxSize: Dp,
    val qrStepSpacing: Dp,
    val qrStepsBottomSpacing: Dp,
)
