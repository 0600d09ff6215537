/*
 * Holds a brand's checkout options: which delivery, pickup and payment modes are offered, street
 * checks, order time intervals, sticks, tips, bonus and card restrictions by product or category
 * id, discount texts and delivery settings. Most flags are nullable and start null, while a few
 * use plain false or true defaults.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import com.google.gson.annotations.SerializedName

class CheckoutScreen {
    var isNovaPoshtaAvailable: Boolean? = null
    var isDeliveryAvailable: Boolean? = null
    var isPickupAvailable: Boolean? = null
    var isCardAvailable: Boolean? = null
    var isCardAtPickupPointAvailable = false
    var isCashForDeliveryAvailable: Boolean? = null
    var isCashAvailable: Boolean? = null
    var isCardTerminalCourierAvailable: Boolean? = null

    /**
     * Gson accepts any of these three JSON keys for this field, and if several are present, the
     * last one read wins.
     */
    @SerializedName(
            value = "isCheckStreetRequired",
            alternate = ["checkStreet", "isCheckStreet"]
    )
    var isCheckStreetRequired: Boolean? = null

    /**
     * JvmName makes the getter getIsTerminalsForDeliveryEnabled for Java callers instead of the
     * Kotlin default isTerminalsForDeliveryEnabled.
     */
    @get:JvmName("getIsTerminalsForDeliveryEnabled")
    var isTerminalsForDeliveryEnabled = false
    var isTerminalsForPickupEnabled: Boolean? = null
    var isCallMeCheckBoxEnabled: Boolean? = null
    var isAdditionalAddressFieldsEnabled: Boolean? = null
    var cashOrCardForPickup: Boolean? = null
    var isOrderAutoTimeEnabled: Boolean? = null
    var orderTimeIntervalPickup: Int? = null
    var orderTimeIntervalDelivery: Int? = null
    var orderForFutureDaysAllowed: Int? = null
    @get:JvmName("getIsSticksRequired")
    var isSticksRequired = false
    var isNumberOfSticksEnabled: Boolean? = null
    var isNumberTrainingSticksEnabled: Boolean? = null
    var validateStreet = true
    val novaPoshtaInfoText: String? = null
    var tips: Tips = Tips()
    /**
     * The empty defaults let callers test whether an id is in the list without null checks, while
     * hideCardPaymentForCategoriesId below stays nullable.
     */
    var blockBonusesPaymentForProductsId: List<String> = listOf()
    var blockBonusesPaymentForCategoriesId: List<String> = listOf()
    var hideCardPaymentForCategoriesId: List<String>? = null
    var hideBonusPaymentForCategoriesId: List<String> = listOf()

    @get:JvmName("getIsSaveAddresses")
    var isSaveAddresses: Boolean? = null
    var isReservationTableEnabled: Boolean? = null

    var pickupDiscountDescription: HashMap<String, String>? = null
    var deliveryDiscountDescription: HashMap<String, String>? = null
    var deliverySettings: DeliverySettings = DeliverySettings()
    var orderBelowLimitAvailableToOrderWithPhone: Boolean? = null

    var isDeliveryZoneAutoSelectEnable = false
}
