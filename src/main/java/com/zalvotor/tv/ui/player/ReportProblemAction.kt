/*
 * Callback that calls reportProblem on the player activity's view model.
 */
package com.zalvotor.tv.ui.player

internal class ReportProblemAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.reportProblem()
    }
}
