package com.zalvotor.tv.ui.settings

/** 설정 화면 Preview용 무동작 콜백 */
internal object PreviewToggleUiSound : () -> Unit { override fun invoke() {} }
