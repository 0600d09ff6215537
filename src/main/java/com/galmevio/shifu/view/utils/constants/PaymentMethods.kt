/*
 * Four ways to pay; the tests show card and cash orders get different payment types.
 */
package com.galmevio.shifu.view.utils.constants

enum class PaymentMethods {
    CARD,
    GOOGLE_PAY,
    CASH,
    CARD_TO_COURIER
}
