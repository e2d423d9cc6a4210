/*
 * Returns the activity's defaultViewModelProviderFactory on every call, so it can serve as a
 * factory producer.
 */
package com.zalvotor.tv.ui.player

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PlayerFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
