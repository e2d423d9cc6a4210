package com.zalvotor.tv.ui.settings

/** 설정 화면 Preview용 기본 콜백 (업데이트 시작 무동작) */
internal object PreviewStartUpdate : (String, String) -> Unit {
    override fun invoke(apkUrl: String, versionName: String) {}
}
