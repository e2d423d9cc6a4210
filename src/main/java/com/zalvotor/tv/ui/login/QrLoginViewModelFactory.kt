/*
 * Answers every request with a QrLoginViewModel built from prefs, whatever modelClass is asked
 * for.
 */
package com.zalvotor.tv.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zalvotor.tv.data.prefs.UserPreferences

class QrLoginViewModelFactory(
    private val prefs: UserPreferences,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        QrLoginViewModel(prefs) as T
}
