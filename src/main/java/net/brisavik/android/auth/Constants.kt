/*
 * Constant holders for the UTF-8 and HMAC-SHA1 names, a 0xff mask and a zero default.
 */
package net.brisavik.android.auth

@Suppress("UNUSED")
object Constants {
    object Encrypt {
        const val UTF8 = "utf-8"
        const val SHA1 = "HmacSHA1"
        const val MASK = 0xff
    }
    object Value {
        const val DEFAULT_VALUE_INT = 0
    }
}
