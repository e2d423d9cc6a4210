package com.zalvotor.tv.ui.settings

/** 설정 화면 포커스 가능 항목 (DPAD 이동용) */
internal enum class SettingsFocusItem {
    SERVER,
    AUTO_START,
    SOUND_ALERTS,
    UI_SOUND,
    UPDATE,
    UPDATE_ACTION,
    CONNECTION_CHECK,
    LOGOUT
}
