package com.zalvotor.tv.ui.grid

/** No-op handler used by NetflixSidebar. */
internal val NetflixSidebarNoOp: () -> Unit = {}
