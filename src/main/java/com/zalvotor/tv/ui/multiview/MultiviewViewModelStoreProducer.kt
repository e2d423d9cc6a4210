/*
 * Supplies the activity's own ViewModelStore wherever a store-producing function is expected.
 */
package com.zalvotor.tv.ui.multiview

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MultiviewViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
