/*
 * Defines two constants, EMAIL and PASSWORD, distinguishing the login form's two input fields.
 */
package com.zalvotor.tv.ui.login

enum class ActiveField {
    EMAIL, PASSWORD
}
