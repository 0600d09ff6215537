/*
 * Bundles what an order carries when it is posted: the user, the chosen products, the total money
 * and the payment method. The defaults describe an unpaid, non-delivery order stamped with its
 * creation time in epoch milliseconds. The delivery fields stay null unless they are set.
 */
package com.galmevio.shifu.domain.model.shifu

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Brand
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.view.utils.constants.PaymentMethods

class PostOrderData(
    val user: User,
    val products: List<Product>,
    val money: Double,
    val payMethod: PaymentMethods,
    val payState: Boolean = false,
    val isDelivery: Boolean = false,
    val date: Long = System.currentTimeMillis(),
    val city: String = "",
    val deliveryTerminal: DeliveryTerminal? = null,
    /** The brand settings of the delivery zone (its name and terminal for delivery). */
    val deliveryZone: Brand? = null,
    val address: PostOrderToIiko.Address? = null,
    val comment: String? = null,
    val currency: String? = null,
    val discountPercent: String? = null
)
