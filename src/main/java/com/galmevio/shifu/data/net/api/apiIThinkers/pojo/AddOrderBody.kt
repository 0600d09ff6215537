/*
 * Builds the body of an add-order request: create gathers POS, Telegram, card payment, email,
 * notification and bonus settings into an OrderConfig and wraps the order itself in OrderData.
 * PosSystem.from and PaymentSystem.from each turn a settings object into one subtype of a sealed
 * class, picking the first configured provider in a fixed order, or null if none is set. The
 * payment method decides both whether a PaymentSystem is sent and whether paymentType is online or
 * offline, so a payment system is only attached to an online order.
 */
package com.galmevio.shifu.data.net.api.apiIThinkers.pojo

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.IikoNotification
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.TelegramSettings
import com.galmevio.shifu.view.utils.constants.PaymentMethods

data class AddOrderBody(
    val app: String,
    val orderConfig: OrderConfig,
    val orderData: OrderData,
    val paymentType: String,
    val source: String,
    val bonuses: Bonuses
) {

    /**
     * Status and system default to "active" and "poster", so callers that pass only BonusesData
     * get those values.
     */
    data class Bonuses(
        val data: BonusesData,
        val status: String = "active",
        val system: String = "poster"
    )

    /**
     * Both fields are nullable, so a bonus block can be sent with no user or no sum.
     */
    data class BonusesData(
        val userId: String?,
        val sum: Int?
    )

    data class OrderConfig(
        val posSystem: PosSystem?,
        val telegram: Telegram,
        val paymentSystem: PaymentSystem?,
        val email: String?,
        val notifications: Notifications?,
        val notSendStatusesToTelegram: List<String>?
    )

    /**
     * data holds the order object exactly as passed to create, and its type is Any, so its shape
     * is set entirely by the caller.
     */
    data class OrderData(
        val data: Any,
        val message: String
    )

    sealed class PosSystem {
        data class Poster(
            val account: String,
            val token: String,
            val system: String = "poster"
        ) : PosSystem()

        data class IikoTransport(
            val serverUrl: String,
            val apiLogin: String,
            val system: String = "iikoCloud"
        ) : PosSystem()

        companion object {
            /**
             * Poster takes precedence: if apiSettings has both poster and iikoTransport, only
             * Poster is returned, and with neither the result is null. The iiko domain is passed
             * on as serverUrl.
             */
            fun from(apiSettings: ApiSettings): PosSystem? =
                apiSettings.poster?.let { Poster(it.account, it.token) }
                    ?: apiSettings.iikoTransport?.let { IikoTransport(it.domain, it.apiLogin) }
        }
    }

    sealed class PaymentSystem {
        data class WayForPay(
            val merchantAccount: String?,
            val merchantSecretKey: String?
        ) : PaymentSystem()

        data class LiqPay(
            val privateKey: String?,
            val publicKey: String?
        ) : PaymentSystem()

        data class MonoBank(
            val token: String?
        ) : PaymentSystem()
        data class VivaWallet(
            val merchantId: String,
            val secretKey: String,
            val sourceCode: String?
        ) : PaymentSystem()

        companion object {
            /**
             * Providers are tried in the order WayForPay, LiqPay, MonoBank, VivaWallet, and the
             * first non-null one wins; for example, settings with both liqPay and monobank give
             * LiqPay. A null cardPaymentSystem, or one with no provider set, gives null.
             */
            fun from(cardPaymentSystem: CardPaymentSystem?): PaymentSystem? {
                return cardPaymentSystem?.wayForPay?.let { WayForPay(merchantAccount = it.merchantLogin, merchantSecretKey = it.merchantSecretKey) }
                    ?: cardPaymentSystem?.liqPay?.let { LiqPay(it.privateKey, it.publicKey) }
                    ?: cardPaymentSystem?.monobank?.let { MonoBank(it.token) }
                    ?: cardPaymentSystem?.vivaWallet?.let { VivaWallet(it.merchantId, it.secretKey, it.sourceCode) }
            }
        }
    }

    data class Telegram(
        val chatId: String?,
        val token: String?
    )

    /**
     * Built only when the iiko notification settings are active, carrying their
     * allNotificationType value as new.
     */
    data class Notifications(
        val new: String
    )

    companion object {
        fun create(
            order: Any,
            apiSettings: ApiSettings,
            telegramSettings: TelegramSettings?,
            message: String,
            cardPaymentSystem: CardPaymentSystem?,
            paymentMethod: PaymentMethods,
            email: String?,
            iikoNotification: IikoNotification?,
            notSendStatusesToTelegram: List<String>?,
            bonuses: Bonuses
        ) = AddOrderBody(
            app = "com.example.shopapp",
            orderConfig = OrderConfig(
                posSystem = PosSystem.from(apiSettings),
                telegram = Telegram(
                    chatId = telegramSettings?.id,
                    token = telegramSettings?.token
                ),
                paymentSystem = when (paymentMethod) {
                    PaymentMethods.CARD -> PaymentSystem.from(cardPaymentSystem)
                    // Google Pay uses the same card provider settings as a card payment.
                    PaymentMethods.GOOGLE_PAY -> PaymentSystem.from(cardPaymentSystem)
                    else -> null
                },
                email = email,
                notifications = iikoNotification?.takeIf { it.isActive }?.let { Notifications(it.allNotificationType) },
                notSendStatusesToTelegram = notSendStatusesToTelegram,
            ),
            orderData = OrderData(data = order, message = message),
            paymentType = when (paymentMethod) {
                // Any other PaymentMethods value falls into else and is sent as offline.
                PaymentMethods.CARD, PaymentMethods.GOOGLE_PAY -> "online"
                else -> "offline"
            },
            source = "app",
            bonuses = bonuses
        )
    }
}
