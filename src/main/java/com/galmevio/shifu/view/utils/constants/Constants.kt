/*
 * Holds the brand, city, registration, menu and Poster options as mutable fields with defaults,
 * reached through the companion's instance, which must be assigned before first use because it is
 * lateinit. apiSettings, menuTypes and activeDeliveryTerminals read currentBrand on every access,
 * so replacing the brand changes them at once. The tests write fields such as hiddenCategories,
 * settings and selectedDeliveryTerminal straight into the instance before opening a screen.
 * startPoster rewrites the Poster domain inside apiSettings.
 */
package com.galmevio.shifu.view.utils.constants

import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.Brand
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.MenuType
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ProductsFilters
import com.galmevio.shifu.domain.model.shifu.Product

/**
 * The app's settings, read by Gson from the bundled settings file (assets/settings.json).
 */
class Constants {
    var currentBrand: Brand = Brand()
    var brandType: Int = 1
    var city: City = City()
    var settings: Settings = Settings()
    var citiesAvailable: List<CityAvailable?> = listOf()
    var phones: List<String> = listOf()

    // Registration screen
    var offerAgreement: Boolean = false
    var offerAgreementLink: String = ""
    var birthdayFieldEnable: Boolean = true
    var emailFieldEnable: Boolean = true
    var surnameFieldEnable: Boolean = true
    var birthdayFieldRequired: Boolean = false
    var emailFieldRequired: Boolean = false
    var surnameFieldRequired: Boolean = false
    var referralConditions: ReferralConditions = ReferralConditions()

    // Menu screen
    var showPointsOnProductsScreen: Boolean = false
    /**
     * Null until a point is picked; while set, it overrides the brand's first point in
     * currentSpotId.
     */
    var selectedDeliveryTerminal: DeliveryTerminal? = null
    var firstDeliveryTerminals: List<DeliveryTerminal> = listOf()
    var categoriesOrder: List<String> = listOf()
    var hiddenCategories: List<String> = listOf()
    var productsFilters: ProductsFilters? = null
    var customCategory: String = ""

    // Poster
    var isPromotion: Boolean = false
    var storagesIds: List<String>? = null
    var isStorageLeftoversEnabled: Boolean = false
    var categoriesStock: List<String>? = null
    var loyaltyTypePoster: Int = 2
    var newClientGroupId: String? = null
    var isPosterAddressToOrder: Boolean = false
    var posterOrderPayStateZero: Boolean = false
    var hiddenProductModification: List<String> = listOf()
    var promoCodeGifts: Map<String, Pair<String, List<Product>>> = mapOf()

    val apiSettings: ApiSettings
        get() = currentBrand.apiSettings

    val menuTypes: List<MenuType>?
        get() = currentBrand.menuTypes

    val activeDeliveryTerminals: List<DeliveryTerminal>
        get() = currentBrand.deliveryTerminals

    /**
     * Throws NoSuchElementException when the brand has no delivery points, and so does
     * currentSpotId when nothing is selected.
     */
    val currentDeliveryTerminal: DeliveryTerminal
        get() = activeDeliveryTerminals.first()

    /** The Poster spot of the chosen point, else of the brand's first point. */
    val currentSpotId: String
        get() = (selectedDeliveryTerminal ?: currentDeliveryTerminal).id

    class City {
        var name: String? = null
    }

    class CityAvailable {
        var cityName: String = ""
    }

    class Settings {
        /**
         * When this holds one city, the registration screen hides its city line and takes that
         * city, as RegistrationTest shows.
         */
        var city: List<City> = listOf()
    }

    class ReferralConditions {
        var isReferralSystemActive: Boolean = false
    }

    companion object {
        val PHONE_NUMBER_ARG = "phone_number"

        /**
         * Reading it before assignment throws UninitializedPropertyAccessException, so it must be
         * set before any screen or repository touches Constants.
         */
        lateinit var instance: Constants
    }
}
