package com.galmevio.shifu.view.utils

object TextHelper {
    /** The phone as Poster keeps a client's phone_number: its digits, e.g. "380501234567". */
    @JvmStatic
    fun formatPhoneNumber(phone: String): String = phone.filter { it.isDigit() }
}
