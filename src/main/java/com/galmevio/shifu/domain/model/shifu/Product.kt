/*
 * A mutable product model shared by the menu and orders; the chosen quantity and modifier amounts
 * live on the object itself. price adds each modifier's price times its amount to productPrice,
 * and priceForQuantity scales that by amount over quantityForPrice.
 */
package com.galmevio.shifu.domain.model.shifu

class Product {
    /**
     * Reading id before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var id: String
    var name: String = ""
    var description: List<String?> = listOf()
    var photo: String? = null
    var categoryId: String? = null
    var categoryName: String? = null
    var orderSort: Int = 0
    var isVisible: Boolean = true
    var amount: Int = 0
    var productPrice: Double = 0.0
    var groupModifiers: ArrayList<ProductGroupModifier> = arrayListOf()
    var modifiers: ArrayList<ProductModifier> = arrayListOf()
    var measureUnit: MeasureUnit? = null
    var minQuantity: Int = 1
    var quantityStep: Int = 1
    var quantityForPrice: Int = 1
    /**
     * Defaults to Double.MAX_VALUE, so a product whose leftovers were never set compares above any
     * quantity.
     */
    var storageLeftovers: Double = Double.MAX_VALUE
    var storageLeftoversMeasureUnit: String = ""
    var isDiscount: Boolean = false
    var promotionId: Int = 0
    var endDate: String? = null
    var discountValue: Double = 0.0
    var energyAmount: Double = 0.0
    var fatAmount: Double = 0.0
    var proteinsAmount: Double = 0.0
    var carbohydratesAmount: Double = 0.0

    /** Price of one unit of quantityForPrice with the chosen modifiers. */
    val price: Double
        get() = productPrice + (groupModifiers.flatMap { it.modifiers } + modifiers).sumOf { it.price * it.amount }

    /**
     * Example: price 50, amount 300, quantityForPrice 100 gives 50 * 300 / 100 = 150.
     */
    val priceForQuantity: Double
        get() = price * amount / quantityForPrice
}
