/*
 * Factory that builds a GridViewModel from the given preferences whatever class is requested,
 * returning it through an unchecked cast to T.
 */
package com.zalvotor.tv.ui.grid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalvotor.tv.data.prefs.UserPreferences

class GridViewModelFactory(
    private val prefs: UserPreferences,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        GridViewModel(prefs) as T
}
