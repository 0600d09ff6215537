/*
 * Holds one brand's configuration: identity and flags, nested settings for the API, app, checkout,
 * loyalty, functions, settings and registration screens, push topics, banners, grouped products
 * and delivery terminals. Nested settings start as fresh instances and several lists as empty,
 * while most scalar fields are nullable and start null. Each read of the terminal list sets every
 * terminal's parentBrand to this brand. Parceling writes a single int marker, and unparceling
 * returns a new Brand holding only initializer values.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

import android.os.Parcel
import android.os.Parcelable

import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner

class Brand : Parcelable {
    /**
     * Reading this property, including through toString, throws
     * UninitializedPropertyAccessException until something assigns it.
     */
    lateinit var id: String
    var name: String? = null
    var menuTypes: List<MenuType>? = null
    var isActive: Boolean? = null
    var cardPaymentSystem: CardPaymentSystem? = null
    var contactForm: String? = null
    var nearestDeliveryPoint: Boolean? = null

    var category: Category = Category()
    var apiSettings: ApiSettings = ApiSettings()
    var appSettings: AppSettings = AppSettings()
    var checkoutScreen: CheckoutScreen = CheckoutScreen()
    var loyaltySettings: LoyaltySettings = LoyaltySettings()
    var functionSettings: FunctionSettings = FunctionSettings()
    var settingsScreen: SettingsScreen = SettingsScreen()
    var registrationScreen: RegistrationScreen = RegistrationScreen()
    /**
     * Starts as an empty map, so a lookup on a fresh Brand returns null rather than throwing.
     */
    var pushNotifications: Map<String, List<String>> = mapOf()

    var banners: List<Banner>? = null
    var groupedProducts: List<GroupedProducts>? = null

    val deliveryTerminals: List<DeliveryTerminal> = listOf()
        // Gson fills this field after init, so each terminal is linked back to its brand on read.
        get() = field.onEach { it.parentBrand = this }
    val terminalForDelivery: String? = null

    val countryAndCurrencySettings: CountryAndCurrencySettings = CountryAndCurrencySettings()
    /**
     * Declared without an initializer, so it must be assigned exactly once, which the init block
     * below does.
     */
    val translations: Translations

    init {
        // Link each terminal back to its owning brand
        for (it in deliveryTerminals) {
            it.parentBrand = this
        }
        translations = Translations()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only this marker is written, and createFromParcel reads back exactly one int, so both
        // sides must change together.
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<Brand> {
        override fun createFromParcel(parcel: Parcel): Brand {
            parcel.readInt()
            // An unparceled brand carries only constructor defaults and leaves id unset.
            return Brand()
        }

        override fun newArray(size: Int): Array<Brand?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Brand(id='$id', name=$name, menuTypes=$menuTypes, isActive=$isActive, cardPaymentSystem=$cardPaymentSystem, contactForm=$contactForm, nearestDeliveryPoint=$nearestDeliveryPoint, category=$category, apiSettings=$apiSettings, appSettings=$appSettings, checkoutScreen=$checkoutScreen, loyaltySettings=$loyaltySettings, functionSettings=$functionSettings, settingsScreen=$settingsScreen, registrationScreen=$registrationScreen, pushNotifications=$pushNotifications, banners=$banners, groupedProducts=$groupedProducts, deliveryTerminals=$deliveryTerminals, terminalForDelivery=$terminalForDelivery, countryAndCurrencySettings=$countryAndCurrencySettings, translations=$translations)"
    }


}
