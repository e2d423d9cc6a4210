/*
 * Returns the activity's viewModelStore on every call, so ViewModels created through it are kept
 * there.
 */
package com.zalvotor.tv.ui.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PlayerViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
