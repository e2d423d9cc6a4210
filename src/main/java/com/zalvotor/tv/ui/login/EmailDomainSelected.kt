/*
 * Called with a domain, it replaces the email state with applyEmailDomain's result, then makes
 * EMAIL the active field.
 */
package com.zalvotor.tv.ui.login

import androidx.compose.runtime.MutableState

private class EmailDomainSelected(
    private val email: MutableState<String>,
    private val activeField: MutableState<ActiveField>,
) : (String) -> Unit {
    override fun invoke(domain: String) {
        email.value = applyEmailDomain(email.value, domain)
        activeField.value = ActiveField.EMAIL
    }
}
