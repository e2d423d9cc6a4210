/*
 * Lowers the selected index to the last valid position when the item list has shrunk below it.
 */
package com.zalvotor.tv.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** 선택된 인덱스가 목록 범위를 벗어나지 않도록 클램프 */
internal class ClampSelectedSetting(
    private val items: List<SettingsFocusItem>,
    private val selected: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the upper bound is clamped. With an empty list lastIndex is -1, so selected becomes
        // -1.
        if (selected.value > items.lastIndex) {
            selected.value = items.lastIndex
        }
    }
}
