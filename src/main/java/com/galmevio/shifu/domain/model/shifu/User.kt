/*
 * The client's profile as the app keeps it; bonus is a string starting at "0", and the other
 * fields start empty, null, zero or false.
 */
package com.galmevio.shifu.domain.model.shifu

class User {
    var id: String = ""
    var phone: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var email: String? = null
    var dbo: String? = null
    var bonus: String = "0"
    var cardNumber: String? = null
    var totalPayedSum: Double = 0.0
    var discountPercent: Double = 0.0
    var comment: String? = null
    var isBonusReceived: Boolean = false
}
