/*
 * Defines two constants, QR and MANUAL, distinguishing the two authentication modes.
 */
package com.zalvotor.tv.ui.login

enum class AuthMode {
    QR,
    MANUAL
}
