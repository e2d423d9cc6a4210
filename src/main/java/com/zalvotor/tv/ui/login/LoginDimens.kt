/*
 * Turns an available height into a full set of login-screen sizes: loginDimens picks one of three
 * fixed tiers, split at 680dp and 1000dp, and fills LoginDimens with positional arguments in the
 * order the class declares its properties. LoginDimens.from first converts a width into that
 * height by the 16:9 ratio. Each tier is a constant table, so equal inputs always give equal
 * values, and nothing is shared or changed between calls.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Picks a compact, large or regular set of login metrics from the available height.
fun loginDimens(availableHeight: Dp): LoginDimens =
    when {
        // Only heights strictly below 680dp get the compact tier, while 680dp itself falls
        // through. Values are positional, so each one lands on the property at the same place in
        // the constructor: the first, 520dp, is cardMaxWidth and the sixth, 24sp, is
        // titleFontSize. Adding a property means inserting a value at that position in all three
        // lists.
        availableHeight < 680.dp ->
            LoginDimens(
                520.dp,
                52.dp,
                16.dp,
                36.dp,
                20.dp,
                24.sp,
                6.dp,
                16.dp,
                8.dp,
                12.dp,
                16.dp,
                18.dp,
                18.dp,
                12.dp,
                10.dp,
                48.dp,
                38.dp,
                10.dp,
                16.dp,
                12.dp,
                10.dp,
                8.dp,
                24.sp,
                14.dp,
                56.dp,
                12.dp,
                220.dp,
                24.dp,
                20.dp,
                46.dp,
                10.dp,
                14.dp,
                15.sp,
                14.sp,
                190.dp,
                10.dp,
                8.dp,
            )
        // This branch is checked only after the compact one fails, so it covers 1000dp and up, and
        // heights from 680dp to just under 1000dp reach the regular tier in else. Counting
        // positions, this tier sets keyboardKeyHeight (30th) to 72dp and qrBoxSize (35th) to
        // 300dp.
        availableHeight >= 1000.dp ->
            LoginDimens(
                600.dp,
                128.dp,
                44.dp,
                52.dp,
                48.dp,
                30.sp,
                8.dp,
                32.dp,
                10.dp,
                16.dp,
                22.dp,
                32.dp,
                32.dp,
                24.dp,
                14.dp,
                56.dp,
                48.dp,
                14.dp,
                22.dp,
                14.dp,
                10.dp,
                10.dp,
                32.sp,
                28.dp,
                68.dp,
                18.dp,
                320.dp,
                44.dp,
                36.dp,
                72.dp,
                10.dp,
                18.dp,
                20.sp,
                17.sp,
                300.dp,
                22.dp,
                24.dp,
            )
        else ->
            LoginDimens(
                560.dp,
                108.dp,
                36.dp,
                44.dp,
                40.dp,
                28.sp,
                6.dp,
                28.dp,
                8.dp,
                14.dp,
                20.dp,
                28.dp,
                28.dp,
                20.dp,
                12.dp,
                52.dp,
                42.dp,
                12.dp,
                20.dp,
                10.dp,
                8.dp,
                8.dp,
                28.sp,
                20.dp,
                60.dp,
                14.dp,
                260.dp,
                32.dp,
                28.dp,
                58.dp,
                10.dp,
                15.dp,
                17.sp,
                15.sp,
                260.dp,
                18.dp,
                16.dp,
            )
    }

/**
 * Sizes, spacings and font sizes used by the login UI, grouped into a single
 * value object.
 */
data class LoginDimens(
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
) {
    /**
     * With the height scaled by 9/16, the tier limits move to widths of about 1209dp (680 x 16/9)
     * and 1778dp (1000 x 16/9). A 1500dp width therefore maps to about 844dp and gets the regular
     * tier.
     */
    companion object {
        // AuthScreen sizes by the width it gets; on a 16:9 TV that width stands for a height of
        // width x 9/16, which picks the tier (e.g. 864dp -> 486dp -> compact, 1280dp -> regular).
        fun from(availableWidth: Dp): LoginDimens = loginDimens(availableWidth * 9f / 16f)
    }
}
