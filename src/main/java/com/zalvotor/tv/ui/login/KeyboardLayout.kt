package com.zalvotor.tv.ui.login

/**
 * Keys of the on-screen keyboard. The letters page has 10 columns (the shift key takes the first
 * column of the third row); the symbols page has 11 and holds the e-mail characters.
 */
object KeyboardLayout {
    val digitsRow = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")

    val lettersRow1 = listOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p")
    val lettersRow2 = listOf("a", "s", "d", "f", "g", "h", "j", "k", "l", "ñ")
    val lettersRow3 = listOf("z", "x", "c", "v", "b", "n", "m", "@", ".")

    val symbolsRow1 = listOf("@", ".", "_", "-", "+", "!", "#", "$", "%", "&", "*")
    val symbolsRow2 = listOf("/", "=", "?", "(", ")", ":", ";", ",", "'", "\"", "~")
    val symbolsRow3 = listOf("[", "]", "{", "}", "<", ">", "^", "|", "\\", "`")
}
