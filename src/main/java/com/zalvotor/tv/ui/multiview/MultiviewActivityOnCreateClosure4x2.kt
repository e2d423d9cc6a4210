package com.zalvotor.tv.ui.multiview

class MultiviewActivityOnCreateClosure4x2(private val activity: MultiviewActivity) : () -> Unit {
    override fun invoke() = activity.finish()
}
