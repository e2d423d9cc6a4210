/*
 * Models the camera grid screen as loading, loaded cameras with a user name, or an error.
 */
package com.zalvotor.tv.ui.grid

import com.zalvotor.tv.data.api.Camera

sealed class GridUiState {
    object Loading : GridUiState()
    data class Success(
        val cameras: List<Camera>,
        val userName: String
    ) : GridUiState()
    data class Error(val message: String) : GridUiState()
}
