/*
 * Lists two keyboard pages, LETTERS and SYMBOLS, as an enum.
 */
package com.zalvotor.tv.ui.login

enum class KeyboardPage { LETTERS, SYMBOLS }
