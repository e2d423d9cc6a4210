package com.zalvotor.tv.ui.grid

import androidx.compose.runtime.Stable
import com.zalvotor.tv.data.api.Camera

/** No-op default for [NetflixContent] camera callbacks. */
@Stable
@JvmField
internal val NetflixContentIgnoreCamera: (Camera) -> Unit = {
}
