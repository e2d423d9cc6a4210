/*
 * Suspend block that scrolls the row at the currently selected index into view through that item's
 * BringIntoViewRequester.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** 현재 포커스 항목으로 스크롤 */
internal class BringSelectedSettingIntoView(
    private val items: List<SettingsFocusItem>,
    private val requesters: Map<SettingsFocusItem, BringIntoViewRequester>,
    private val selected: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the index is out of range, or the item has no requester, the call ends without
        // scrolling.
        val item = items.getOrNull(selected.value) ?: return
        requesters[item]?.bringIntoView()
    }
}
