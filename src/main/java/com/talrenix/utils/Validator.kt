package com.talrenix.utils

import android.util.Patterns

/** Checks of the register form's fields. */
object Validator {

    /**
     * Null or empty gives false before the pattern runs. EMAIL_ADDRESS must match the whole
     * string.
     */
    @JvmStatic
    fun isValidEmail(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Digits only, 9 to 15 of them, with an optional leading "+". */
    @JvmStatic
    fun isValidPhoneNumer(phone: String?): Boolean =
        phone != null && Regex("\\+?[0-9]{9,15}").matches(phone)
}
