package com.zalvotor.tv.ui.grid

import androidx.compose.runtime.Stable

/** No-op default for [NetflixContent] callbacks without arguments. */
@Stable
@JvmField
internal val NetflixContentEmptyAction: () -> Unit = {
}
