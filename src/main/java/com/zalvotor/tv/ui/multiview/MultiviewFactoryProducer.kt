/*
 * Supplies the activity's default ViewModelProvider factory wherever a factory-producing function
 * is expected.
 */
package com.zalvotor.tv.ui.multiview

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MultiviewFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
