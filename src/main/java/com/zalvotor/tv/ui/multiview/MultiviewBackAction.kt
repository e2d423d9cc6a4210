/*
 * Back callback for the wall, which finishes the Multiview activity.
 */
package com.zalvotor.tv.ui.multiview

class MultiviewBackAction(private val activity: MultiviewActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
