/*
 * A parent row of the my-orders list: one order with its date, total and status, and its products
 * as the children.
 */
package com.galmevio.shifu.view.adapter.expandablesMyOrders.models

import com.galmevio.shifu.domain.model.shifu.Product

class MyOrdersParentModel {
    var orderId: String? = null
    var date: Long = 0
    var price: Double = 0.0
    var status: String? = null
    var productList: List<Product> = listOf()
}
