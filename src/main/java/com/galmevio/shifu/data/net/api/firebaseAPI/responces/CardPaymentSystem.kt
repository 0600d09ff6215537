/*
 * Card payment credentials by provider, each provider null when not set. Six of the eight keys are
 * nullable, but VivaWallet requires a merchant id and a secret key.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class CardPaymentSystem {
    var wayForPay: WayForPay? = null
    var liqPay: LiqPay? = null
    var monobank: Monobank? = null
    var vivaWallet: VivaWallet? = null

    class WayForPay(val merchantLogin: String?, val merchantSecretKey: String?)

    class LiqPay(val privateKey: String?, val publicKey: String?)

    class Monobank(val token: String?)

    class VivaWallet(val merchantId: String, val secretKey: String, val sourceCode: String?)
}
