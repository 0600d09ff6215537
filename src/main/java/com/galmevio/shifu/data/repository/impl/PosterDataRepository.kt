/*
 * Implements the app's data repository on top of the Poster API. It loads products, categories,
 * promotions and stock leftovers and turns them into the app's Product and Category models, and it
 * also handles client accounts, loyalty levels, table reservations, orders and order history. Menu
 * data goes through two visibility passes that rewrite each raw product's hidden field.
 * convertProductsPoster then builds each Product from brand translations, spot prices, modifiers,
 * weight rules and leftovers, promotions are stamped onto matching products, and convertCategories
 * builds the tree through MenuUtil. Several methods change shared state along the way: the raw
 * responses, the Constants object and the preferences.
 */
package com.galmevio.shifu.data.repository.impl

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.github.salomonbrys.kodein.instance
import com.galmevio.shifu.R
import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.entities.CourierInfo
import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.posterAPI.entities.ClientAddress
import com.galmevio.shifu.data.net.api.posterAPI.entities.order.Modification
import com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI.APIInterfacePoster
import com.galmevio.shifu.data.net.api.posterAPI.responses.InvolvedProduct
import com.galmevio.shifu.data.net.api.posterAPI.responses.Payment
import com.galmevio.shifu.data.net.api.posterAPI.responses.Promotion
import com.galmevio.shifu.data.net.api.posterAPI.responses.PromotionProduct
import com.galmevio.shifu.data.net.api.posterAPI.responses.ResponcePosterOrder
import com.galmevio.shifu.data.net.api.posterAPI.responses.ResponsePostOrder
import com.galmevio.shifu.data.net.api.posterAPI.responses.StorageLeftovers
import com.galmevio.shifu.data.net.api.posterAPI.responses.Product as PosterProduct
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.data.utils.MenuUtil
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.data.utils.UrlUtil
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.Address
import com.galmevio.shifu.domain.model.poster.pojo.ProductData.CategoryPoster
import com.galmevio.shifu.domain.model.poster.pojo.ProductData.Response_
import com.galmevio.shifu.domain.model.poster.pojo.ResponcePromotions.Response as PromotionResponse
import com.galmevio.shifu.domain.model.poster.pojo.TransactionProducts.TransactionProducts
import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.ProductGroupModifier
import com.galmevio.shifu.domain.model.shifu.ProductModifier
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.exceptions.UserNotFoundException
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import com.galmevio.shifu.view.utils.TextHelper
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Most conversion and request-building steps are protected open, so a subclass can replace any of
 * them. constants is read at call time for the spot, brand translations and feature flags, and
 * getUser also writes loyaltyTypePoster back into it. constantsFlowable is used only by getMenu.
 */
open class PosterDataRepository(
    private val data: ApiSettings.PosterData,
    internal val constants: Constants,
    private val posterApi: APIInterfacePoster,
    private val telegramLogger: TelegramLogger,
    protected val constantsFlowable: Flowable<Constants>,
    protected val mPreferencesManager: IPreferencesManager,
    protected val context: Context,
    private val mFirebaseDataApi: IFirebaseDataApi
) : IDataRepository {

    /**
     * Shared formatter used in both directions: it formats reservation dates and delivery times
     * from milliseconds and parses the close and creation dates in the order history. It uses the
     * device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Lowercased device language code. It is the key into the brand translation maps, and wherever
     * that lookup finds nothing the name or description from Poster is used instead.
     */
    internal val language = Locale.getDefault().language.lowercase()

    companion object {
        // Id of the modifier group that convertProductsPoster builds from a product's Poster
        // modifications. createOrder recognises this id and sends the chosen option as
        // modificatorId rather than as a modification list. convertMyOrderProducts uses it to pick
        // one of its two ways of rebuilding modifiers.
        const val MODIFICATION_GROUP_ID = "g2457"
    }

    override fun getProducts(): Observable<Product> {
        // Filled by the storage branch at the end of the method. convertProductsPoster reads this
        // map while products are mapped, so it must be filled before finalSingle is subscribed.
        // When leftovers are disabled it stays empty.
        val storageLeftoversHashMap = mutableMapOf<String, StorageLeftovers>()
        val currentSpotId = constants.currentSpotId
        // If loading categories fails, an empty list is used, and every product then counts as
        // having a visible category. A failure loading products has no fallback and fails the
        // whole stream.
        val categoriesSingle = posterApi.categories.map { it.categories ?: emptyList() }.onErrorReturn { listOf() }
        // Only the first emission of productList is used; an empty stream ends with
        // NoSuchElementException.
        val productSingle = posterApi.productList.map { it.response }.firstOrError()

        // First visibility pass. It rewrites each Response_.hidden into the text "true" or
        // "false", combining the product's own flag with the state of its category.
        val productsObservable = Single.zip(categoriesSingle, productSingle, BiFunction<List<CategoryPoster>, List<Response_>, List<Response_>> { categories, responses ->
            responses.forEach {
                val category = categories.firstOrNull { c ->
                    c.categoryId == it.menuCategoryId
                }
                // A product whose category is not in the list counts as visible by category. A
                // known category is visible only if categoryHidden is not "1" and its entry for
                // the current spot has visible "1"; a category with no entry for the spot hides
                // its products.
                val isCategoryVisible = category == null || (category.categoryHidden != "1" && (category.visible.firstOrNull { v ->
                    v.spotId == currentSpotId
                }?.visible == "1"))

                // For example, hidden "1" or a hidden category gives "true", while hidden null or
                // "0" in a visible category gives "false".
                if (it.hidden.orEmpty() == "1" || !isCategoryVisible) {
                    it.hidden = "true"
                } else {
                    it.hidden = "false"
                }
            }
            responses
        }).toObservable()
            .flatMap {
                Observable.fromIterable(it)
            }
            .doOnNext {
                // Second pass: a product stays visible only when its own spot list, or the spot
                // list of its first modification, marks the current spot with "1". An empty or
                // null list counts as not visible.
                val isNotHiddenBySpots = !it.spots.isNullOrEmpty() && it.spots.firstOrNull { s -> s.spotId == currentSpotId }?.visible == "1"
                val isNotHiddenByModifications = !it.modifications.isNullOrEmpty() && it.modifications?.get(0)?.spots?.firstOrNull { s -> s.spotId == currentSpotId }?.visible == "1"
                // A "true" from the first pass always wins. A product whose category is visible
                // but which has no entry for the current spot in either list also ends up "true".
                if (it.hidden == "true" || !(isNotHiddenBySpots || isNotHiddenByModifications)) {
                    it.hidden = "true"
                } else {
                    it.hidden = "false"
                }
            }
            .map { product ->
                convertProductsPoster(product, storageLeftoversHashMap)
            }

        // With promotions turned off an empty list is zipped in, so no product gets marked as
        // discounted.
        val promoItem = if (constants.isPromotion) {
            posterApi.promotions
                .toList()
        } else {
            Single.just(listOf<PromotionProduct>())
        }

        // Waits for the whole product list, then marks every product whose id is contained in a
        // promotion's productId. If a product is in several promotions, it keeps the id, end date
        // and value of the last one in the list.
        val finalSingle = Single.zip(
            productsObservable.toList(),
            promoItem,
            BiFunction<List<Product>, List<PromotionProduct>, List<Product>> { products, promo ->
                promo.forEach { promoProduct ->
                    products.filter { it.id in promoProduct.productId }.forEach { product ->
                        product.isDiscount = true
                        // toInt throws on a non-numeric promotion id and fails the whole stream. A
                        // discount value that cannot be parsed becomes 0.0 instead.
                        product.promotionId = promoProduct.promotionId.toInt()
                        product.endDate = promoProduct.dateEnd
                        product.discountValue = promoProduct.discountValue.toDoubleOrNull() ?: 0.0
                    }
                }

                products
            }
        )

        val storageLeftovers: Observable<List<StorageLeftovers>>

        val storagesIds = constants.storagesIds

        // With explicit storage ids, each storage is queried on its own and the results are merged
        // into one list. Without them, the single default leftovers endpoint is used.
        if (storagesIds != null) {
            // Each request runs on io and delivers on the main thread. flatMap merges the storages
            // as they answer, so entries from different storages can come in any order.
            storageLeftovers = Flowable.fromIterable(storagesIds)
                .flatMap { storageId ->
                    posterApi.getStorageLeftovers(storageId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }
                .flatMap { Flowable.fromIterable(it.response) }
                .toList()
                .toObservable()
        } else {
            storageLeftovers = posterApi.storageLeftovers
                .flatMap { Flowable.fromIterable(it.response) }
                .toList()
                .toObservable()
        }

        // When leftovers are disabled, the storage requests are never subscribed. Otherwise the
        // map is filled from the merged list first, and a later entry for the same ingredient
        // replaces an earlier one. Only after that is finalSingle subscribed, so the conversion
        // sees the stock.
        return if (!constants.isStorageLeftoversEnabled) {
            finalSingle
                .toObservable()
                .flatMap { products ->
                    Observable.fromIterable(products)
                }
        } else {
            storageLeftovers
                .doOnNext { products ->
                    products.forEach { item ->
                        storageLeftoversHashMap[item.ingredient_id] = item
                    }
                }
                .flatMap {
                    finalSingle
                        .toObservable()
                        .flatMap { products ->
                            Observable.fromIterable(products)
                        }
                }
        }
    }

    /**
     * Takes the current Constants once and builds the menu with them. Later emissions of the
     * flowable do not affect a call already under way.
     */
    override fun getMenu(): Single<List<Category>> = constantsFlowable
        .firstOrError()
        .flatMap { createMenuSingle(it) }

    /**
     * Starts the four loads in parallel on io threads and waits for all of them. Only category
     * loading falls back to an empty list; a failure in products, promotions or leftovers fails
     * the menu.
     */
    protected open fun createMenuSingle(constants: Constants): Single<List<Category>> {
        val productsSingle = posterApi.productList
            .subscribeOn(Schedulers.io())
            .map { it.response }
            .firstOrError()
        val categoriesSingle = posterApi.categories
            .subscribeOn(Schedulers.io())
            .map { it.categories ?: emptyList() }
            .onErrorReturn { listOf() }
        val promotionsSingle = if (constants.isPromotion) {
            posterApi.promotions
                .subscribeOn(Schedulers.io())
                .toList()
        } else {
            Single.just(emptyList<PromotionProduct>())
        }
        val storagesIds = constants.storagesIds
        // The leftovers source is chosen in order. If leftovers are disabled, an empty list is
        // used. If storage ids are set, each storage is queried and the results merged. Otherwise
        // the default endpoint is used.
        val storageLeftoversSingle = if (!constants.isStorageLeftoversEnabled) {
            Single.just(emptyList<StorageLeftovers>())
        } else if (storagesIds != null) {
            Flowable.fromIterable(storagesIds)
                .flatMap { id ->
                    posterApi.getStorageLeftovers(id)
                        .subscribeOn(Schedulers.io())
                }
                .flatMap { Flowable.fromIterable(it.response) }
                .toList()
        } else {
            posterApi.storageLeftovers
                .subscribeOn(Schedulers.io())
                .flatMap { Flowable.fromIterable(it.response) }
                .toList()
        }

        // Single.zip emits only after all four sources succeed. The combining step then runs the
        // whole conversion on the thread that delivered the last result.
        return Single.zip(productsSingle, categoriesSingle, promotionsSingle, storageLeftoversSingle) { products, categories, promo, storageLefts ->
            convertData(constants, categories, products, promo, storageLefts)
        }
    }

    /**
     * Applies the same two visibility passes as getProducts, but to lists that are already loaded,
     * and takes the spot from the constants passed in. convertProductsPoster still reads the spot,
     * translations and flags from the class-level constants.
     */
    protected open fun convertData(
        constants: Constants,
        posterCategories: List<CategoryPoster>,
        posterProducts: List<Response_>,
        promotions: List<PromotionProduct>,
        storageLeftovers: List<StorageLeftovers>
    ): List<Category> {
        val currentSpotId = constants.currentSpotId
        posterProducts.forEach {
            val category = posterCategories.firstOrNull { c ->
                c.categoryId == it.menuCategoryId
            }
            // A category counts as visible when it is missing from the list, or when it is not
            // hidden and has a "1" entry for the current spot.
            val isCategoryVisible = category == null || (category.categoryHidden != "1" && (category.visible.firstOrNull { v -> v.spotId == currentSpotId }?.visible == "1"))
            if (it.hidden.orEmpty() == "1" || !isCategoryVisible) {
                it.hidden = "true"
            } else {
                it.hidden = "false"
            }
        }
        // This pass runs after the first one has written hidden. A product marked "true" because
        // of its category therefore stays hidden whatever its spots say.
        posterProducts.forEach {
            val isNotHiddenBySpots = !it.spots.isNullOrEmpty() && it.spots.firstOrNull { s ->
                s.spotId == currentSpotId
            }?.visible == "1"
            val isNotHiddenByModifications = !it.modifications.isNullOrEmpty() && it.modifications?.get(0)?.spots?.firstOrNull { s ->
                s.spotId == currentSpotId
            }?.visible == "1"

            // For example, empty spots but a first modification visible "1" at the current spot
            // gives true. If both lists are empty, the result is false and the product is hidden.
            val visible = (isNotHiddenBySpots || isNotHiddenByModifications)

            if (it.hidden == "true" || !visible) {
                it.hidden = "true"
            } else {
                it.hidden = "false"
            }
        }

        // Keyed by ingredient id. When several storages report the same ingredient, the entry that
        // comes later in the list replaces the earlier one.
        val storageLeftoversHashMap = hashMapOf<String, StorageLeftovers>()
        storageLeftovers.forEach { item ->
            storageLeftoversHashMap[item.ingredient_id] = item
        }

        val products = posterProducts
            .map { convertProductsPoster(it, storageLeftoversHashMap) }
            .toMutableList()

        // Promotions mark the same Product instances that convertCategories later places into
        // categories, so discounts show up in the finished menu.
        promotions.forEach { promoProduct ->
            products.filter {
                it.id in promoProduct.productId
            }.forEach {
                it.isDiscount = true
                it.promotionId = promoProduct.promotionId.toInt()
                it.endDate = promoProduct.dateEnd
                it.discountValue = promoProduct.discountValue.toDoubleOrNull() ?: 0.0
            }
        }

        return convertCategories(products.toList(), posterCategories)
    }

    /**
     * Builds the menu tree from the Poster categories through MenuUtil. Each category takes the
     * products with its id, and every product no category claimed ends up in a trailing "Lost"
     * category.
     */
    protected open fun convertCategories(products: List<Product>, posterCategories: List<CategoryPoster>): List<Category> {
        val loadedCategories = mutableListOf<CategoryPoster>()
        products.filter { it.categoryId != null && it.categoryName != null }.forEach {
            if (loadedCategories.firstOrNull { i ->
                    i.categoryId == it.categoryId
                } == null
            ) {
                val cat = CategoryPoster().apply {
                    val parentCategory = posterCategories.firstOrNull { pc ->
                        pc.categoryId == it.categoryId
                    }?.parentCategory

                    // GET TRANSLATED NAME FROM SERVER
                    categoryId = it.categoryId!!
                    categoryName = constants.currentBrand.translations.poster?.categories?.get(it.categoryId)?.name?.get(language) ?: it.categoryName
                    this.parentCategory = parentCategory
                }
                loadedCategories.add(cat)
            }
        }

        posterCategories.forEach { pc ->
            if (loadedCategories.firstOrNull { i ->
                    i.categoryId == pc.categoryId
                } == null
            ) {
                loadedCategories.add(pc)
            }
        }

        // Parent "0" is replaced by null on the Poster category objects themselves, before they
        // are passed to MenuUtil. The caller's list is changed as well.
        posterCategories.forEach { cat ->
            if (cat.parentCategory == "0") {
                cat.parentCategory = null
            }
        }

        // Products left here after building the menu are collected into the "Lost" category
        val lostProducts = products.toMutableList()

        // Each category callback takes every remaining product with its id out of lostProducts.
        // Products whose category is not in the tree stay behind.
        val categories = MenuUtil.convertMenu(
            products,
            posterCategories,
            { category: CategoryPoster -> category.categoryId },
            { category: CategoryPoster -> category.parentCategory },
            { category: CategoryPoster, nextCategories: List<Category>, level: Int ->
                val categoryProducts = lostProducts.filter {
                    it.categoryId == category.categoryId
                }
                // Because claimed products are removed here, a category id that appears twice in
                // the tree gets its products only the first time; the second category is built
                // with an empty list.
                lostProducts.removeAll(categoryProducts)
                Category(
                    category.categoryId,
                    category.categoryName,
                    categoryProducts,
                    nextCategories,
                    level
                )
            })

        // Products left over are flagged not visible, whatever their hidden state was before.
        lostProducts.forEach {
            it.isVisible = false
        }

        // The "-1" category is always appended last, even when it holds no products.
        return categories + Category("-1", "Lost", lostProducts, listOf())
    }

    /**
     * Any error from getUser becomes false, including a network failure or a failed client
     * creation, not just a missing user.
     */
    override fun isUserExists(login: String): Single<Boolean> {
        return getUser(login)
            .map { true }
            .onErrorReturn { false }
    }

    /**
     * Looks up the client by the formatted phone. If none matches and preferences hold a user with
     * an id, that stored user is created in Poster and the list is fetched again. If none matches
     * and no id is stored, the Single fails with UserNotFoundException.
     */
    override fun getUser(login: String): Single<User> {
        val formatPhoneNumber = TextHelper.formatPhoneNumber(login)
        return posterApi
            .getContactList(formatPhoneNumber)
            .flatMap {
                var userResponse = it
                    .response
                    .firstOrNull {
                        it.phoneNumber == formatPhoneNumber
                    }
                if (userResponse == null && !mPreferencesManager.user.id.isEmpty()) {
                    createUser(mPreferencesManager.user, constants.city.name ?: "")
                        .flatMap {
                            posterApi
                                .getContactList(formatPhoneNumber)
                                .map {
                                    // After creation the client is expected in the list. If it is
                                    // still absent, !! throws and the Single fails.
                                    it.response.find {
                                        it.phoneNumber == formatPhoneNumber
                                    }!!
                                }
                        }
                } else {
                    if (userResponse == null) {
                        throw UserNotFoundException()
                    }
                    Single.just(userResponse)
                }
            }
            .map {
                val user = User()
                user.id = it.clientId
                user.phone = login
                user.dbo = it.birthday
                user.email = it.email
                // When the first name is empty, the last name is used as the first name and the
                // last name is left empty. For example, first "" and last "Lee" give firstName
                // "Lee" and lastName "".
                user.firstName = if (!it.firstname.isNullOrEmpty()) it.firstname else it.lastname
                user.lastName = if (!it.firstname.isNullOrEmpty()) it.lastname else ""
                // Bonus and total paid come scaled by 100, so bonus "1250" becomes "12.5". Values
                // that cannot be parsed count as 0.
                user.bonus = ((it.bonus.toDoubleOrNull() ?: 0.0) / 100).toString()
                user.cardNumber = it.cardNumber
                user.totalPayedSum = (it.totalPayedSum.toDoubleOrNull() ?: 0.0) / 100
                user.discountPercent = it.clientGroupsDiscount.toDoubleOrNull() ?: 0.0
                user.comment = it.comment
                // The bonus flag is kept as the text "true" inside the client comment, which
                // updateUser writes. It is also copied into preferences, where isFirstOrderCreated
                // reads it.
                user.isBonusReceived = it.comment?.contains("true") ?: false
                mPreferencesManager.setFirstOrderCreated(user.isBonusReceived)

                // Side effect on the shared constants: loyalty type "1" selects 1, and any other
                // value selects 2.
                when (it.loyaltyType) {
                    "1" -> constants.loyaltyTypePoster = 1
                    else -> constants.loyaltyTypePoster = 2 // DEFAULT VALUE
                }

                // When the comment contains "380", the referral phone is taken from the comment
                // starting at its first "3". For example, a comment "true; 3801" gives "3801".
                // Otherwise the phone already in preferences is kept.
                if (it.comment.contains("380") || !mPreferencesManager.referralPhone.isNullOrEmpty()) {
                    val refPhone = if (it.comment.contains("380")) {
                        with(it.comment) {
                            this?.substring(this?.indexOf("3") ?: 0)
                        }
                    } else {
                        if (mPreferencesManager.referralPhone.isNullOrEmpty()) {
                            ""
                        } else {
                            mPreferencesManager.referralPhone
                        }
                    }

                    mPreferencesManager.setReferralPhone(refPhone)
                }

                // The referrer's client id is looked up in a separate subscription. getUser does
                // not wait for it and returns the user at once. An error there is only logged.
                if (mPreferencesManager.referralId.isNullOrEmpty() && !mPreferencesManager.referralPhone.isNullOrEmpty()) {
                    mPreferencesManager.referralPhone?.let { phone ->
                        posterApi
                            .getContactList(phone)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                // Stores the client id of the contact whose phone equals the
                                // referral phone, or null when none matches.
                                mPreferencesManager.setReferralId(
                                    it.response.firstOrNull { i ->
                                        i.phoneNumber == mPreferencesManager.referralPhone
                                    }?.clientId
                                )
                            }, Consumer {
                                AppLogger.e(it)
                            })
                    }
                }

                user
            }
    }

    /**
     * Sends the new balance as text, together with the Poster token. poster!! is evaluated when
     * the method is called, so missing Poster settings throw there rather than inside the Single.
     */
    override fun refillUserBalance(user: User, balance: Double): Single<Boolean> {
        return posterApi
            .changeUserBonuses(
                constants.apiSettings.poster!!.token,
                user.id,
                balance.toString()
            )
            .map {
                // Success means the response field is neither null nor empty.
                it.response.isNullOrEmpty().not()
            }
    }

    /**
     * Always returns an empty list, whatever the city.
     */
    override fun getStreets(cityId: String): Single<List<String>> = Single.just(listOf())

    override fun createUser(user: User, city: String): Single<Boolean> {
        val newGroupClientId = constants.newClientGroupId
        AppLogger.asJson("Poster create user", user)
        // The name is sent as "last first", or only the first name when the last name is empty.
        // For example, last "Lee" and first "Ann" give "Lee Ann".
        val lastFirst = if (user.lastName.isNotEmpty()) "${user.lastName} ${user.firstName}" else user.firstName
        // newClientGroupId!! is evaluated at call time and throws if no group is configured. The
        // result is true when the response body is present.
        return posterApi.createClient(
            UrlUtil.posterPostUserUrl(),
            lastFirst,
            user.phone,
            0,
            newGroupClientId!!,
            user.email,
            user.dbo,
            city,
            user.cardNumber,
            user.comment ?: ""
        )
            .map {
                it.response != null
            }
    }

    override fun createReservation(
        pointId: String,
        tableId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long,
        user: User,
        comment: String
    ): Single<Boolean> {
        // Any successful response maps to true, and an API error reaches the subscriber as an
        // error. The reservation time in milliseconds is formatted with dateFormat in the device
        // time zone.
        return posterApi
            .createReservation(
                pointId = pointId,
                phoneNum = user.phone,
                tableId = tableId,
                duration = duration.toString(),
                guestsCount = guestsCount.toString(),
                reservationDate = dateFormat.format(reservationDate),
                clientName = user.firstName
            )
            .subscribeOn(Schedulers.io())
            .map { true }
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateUser(user: User, city: String): Single<Boolean> {
        AppLogger.asJson("Poster update user", user)

        Log.e("TAG1", "${user.isBonusReceived}")
        Log.e("TAG2", "${mPreferencesManager.referralPhone.isNullOrEmpty()}")

        val lastFirst = if (user.lastName.isNotEmpty()) "${user.lastName} ${user.firstName}" else user.firstName
        // user.id.toInt() is evaluated at call time and throws for a non-numeric id. The name is
        // built the same way as in createUser.
        return posterApi
            .updateClient(
                lastFirst,
                user.id.toInt(),
                user.email,
                user.dbo,
                city,
                user.cardNumber,
                user.bonus,
                if (user.isBonusReceived) if (!mPreferencesManager.referralPhone.isNullOrEmpty()) "true; ${mPreferencesManager.referralPhone}" else  if (user.isBonusReceived) "true" else user.comment else if (user.isBonusReceived) "true" else user.comment
            )
            .map {
                it.response != null
            }
    }

    /**
     * Builds one BonusLevel for each loyalty rule, paired with the client group of the same id.
     * For example, rule value 50000 with group discount "10" for a user at 5% gives threshold 500,
     * "user is below" true and "current level" false.
     */
    override fun getLoyaltyLevelsForUser(login: String): Single<List<BonusLevel>> {
        val groups = posterApi.groups.subscribeOn(Schedulers.io()) // Subscribe on the IO thread
        val loyaltyRules = posterApi.loyaltyRules.subscribeOn(Schedulers.io()) // Subscribe on the IO thread

        return Single.zip(
            groups,
            loyaltyRules,
            getUser(login),
            { groups, loyaltyRules, user ->
                loyaltyRules.response.map { rule ->
                    val group = groups.response!!
                        .find {
                            rule.groupId.toString() == it.clientGroupsId
                        }!!
                    val discount = group.clientGroupsDiscount.toInt()
                    BonusLevel(
                        group.clientGroupsId,
                        group.clientGroupsName,
                        (rule.value / 100).toInt(),
                        discount,
                        user.discountPercent < discount,
                        user.discountPercent == discount.toDouble()
                    )
                }
            }
        )
    }

    override fun getCourierInfoById(courierId: String): Single<CourierInfo> {
        TODO("Not yet implemented")
    }

    override fun isAddressAvailable(user: User, address: Address): Single<Boolean> {
        TODO("Not yet implemented")
    }

    /**
     * Answers from the flag that getUser stores in preferences from the client comment. No request
     * is made.
     */
    override fun isFirstOrderCreated(phone: String): Single<Boolean> {
        AppLogger.i("isFirstOrderCreated")
        return Single.just(mPreferencesManager.isFirstOrderCreated)
    }

    /**
     * Stores the flag in the client comment: it fetches the user, sets isBonusReceived and saves
     * the user through updateUser. Any failure, including a missing user, becomes false.
     */
    override fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean> {
        AppLogger.i("setFirstOrderCreated")
        return getUser(phone)
            .flatMap {
                it.isBonusReceived = isOrderCreated
                updateUser(it, constants.city.name ?: "")
            }
            .onErrorReturn { false }
    }

    /**
     * Builds the order body against the current promotions without sending it. Only the first
     * emission of promotionsObservable is used.
     */
    override fun createOrderForReserveServer(postOrderData: PostOrderData): Single<Any> {
        return posterApi
            .promotionsObservable
            .subscribeOn(Schedulers.io())
            .map { it.response }
            .map<Any> {
                createOrder(postOrderData, it)
            }
            .firstOrError()
    }

    override fun getAvailableTables(
        pointId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long
    ): Single<List<Table>> {
        // Runs on io and delivers on the main thread. A missing response, a missing freeTables
        // list or any null table field throws inside map and fails the Single.
        return posterApi
            .getTablesForReservation(
                pointId = pointId,
                duration = duration.toString(),
                guestsCount = guestsCount.toString(),
                reservationDate = dateFormat.format(reservationDate)
            )
            .subscribeOn(Schedulers.io())
            .map {
                it.response!!.freeTables!!.map {
                    Table(
                        it.tableId!!,
                        it.tableNum!!,
                        0,
                        it.spotId!!
                    )
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Two requests run in order. The current promotions come first, because createOrder needs them
     * to order the promotion entries; then the order is posted. The result carries the incoming
     * order id and echoes the money and the order data. A missing response body throws in map.
     */
    override fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse> {
        return posterApi
            .promotionsObservable
            .subscribeOn(Schedulers.io())
            .map { it.response }
            .map {
                createOrder(postOrderData, it)
            }
            .firstOrError()
            .flatMap {
                posterApi.postOrder(it)
            }
            .map {
                PostOrderResponse(
                    true,
                    it.response!!.incomingOrderId,
                    postOrderData.money,
                    postOrderData
                )
            }
    }

    /**
     * Merges two histories into one list. The first part is closed transactions of the stored user
     * id from the last 60 days at active delivery terminals, each with its products fetched by a
     * separate request. After them come incoming orders of the last 14 days whose client id
     * matches.
     */
    @SuppressLint("SimpleDateFormat")
    override fun getMyOrders(login: String): Single<List<MyOrdersParentModel>> {
        val userId = KodeinX.kodein.instance<IPreferencesManager>().userId
        val terminals = constants.activeDeliveryTerminals

        val format = SimpleDateFormat("yyyy-MM-dd")

        val calendar = Calendar.getInstance()
        // The upper bound is tomorrow's date: now plus 86,400,000 ms, which is one day. Only the
        // date part is kept by the format.
        calendar.time = Date(Calendar.getInstance().time.time + 86400000L)
        val today: String = format.format(calendar.timeInMillis)

        // Transactions are requested from 60 days back, which is 5,184,000,000 ms.
        calendar.time = Date(Calendar.getInstance().time.time - 5184000000L)
        val before: String = format.format(calendar.timeInMillis)

        val myOrdersSingle = createMyOrdersSingle(userId, before, today)

        // Incoming orders use a shorter window of 14 days back, which is 1,209,600,000 ms.
        calendar.time = Date(Calendar.getInstance().time.time - 1209600000L)
        val earlyBefore: String = format.format(calendar.timeInMillis)

        val incomingOrderSingle = createIncomingOrdersSingle(earlyBefore, today)

        // Menu products are converted with an empty leftovers map. They are used only to recover
        // modifiers and units for the history entries.
        val productsSingle = posterApi.productList
            .map { it.response }
            .flatMap {
                Observable.fromIterable(it)
            }
            .map {
                convertProductsPoster(it, emptyMap())
            }
            .toList()

        // The zip yields a Single for each call, and the flatMap below subscribes it. The whole
        // chain runs on io and delivers on the main thread.
        return Single.zip(
            myOrdersSingle,
            incomingOrderSingle,
            productsSingle
        ) { myOrder, incOrders, products ->
            (myOrder.response?.let {
                // A null transaction list gives no entries rather than an error. Only orders whose
                // spot matches an active delivery terminal are kept.
                Observable.fromIterable(it)
            } ?: Observable.empty())
                .filter { activeOrder ->
                    terminals.any { it.id == activeOrder.spotId }
                }
                .flatMap { activeOrder ->
                    posterApi.getTransactionProducts(activeOrder.transactionId.toInt())
                        .map { convertMyOrderProducts(it, products) }
                        .map {
                            MyOrdersParentModel().apply {
                                // If parse returns null, the date becomes 0. A string that does
                                // not match the pattern makes SimpleDateFormat throw instead.
                                date = dateFormat.parse(activeOrder.dateCloseDate)?.time ?: 0
                                // The sum is scaled by 100, so 15000 gives 150.0.
                                price = activeOrder.sum.toDouble() / 100
                                orderId = activeOrder.transactionId
                                status = convertStatus(activeOrder.status)
                                productList = it
                            }
                        }
                }
                .toList()
                .map {
                    // Incoming orders are appended after the transactions. The combined list is
                    // not re-sorted by date.
                    it.addAll(
                        incOrders.response?.filter {
                            // The client id is normalised through toInt, then compared as text
                            // with the stored user id.
                            it.clientId.toInt().toString() == userId.toString()
                        }?.map { incOrder ->
                            MyOrdersParentModel().also { model ->
                                val incOrderProducts = convertIncomingOrderProducts(incOrder.products, products)
                                model.status = convertStatus(incOrder.status.toInt().toString())
                                model.date = dateFormat.parse(incOrder.createdAt)?.time ?: 0
                                // The price is the sum of priceForQuantity over the converted
                                // products, not a total taken from the API.
                                model.price = incOrderProducts.sumOf { product ->
                                    product.priceForQuantity
                                }
                                model.orderId = incOrder.incomingOrderId
                                model.productList = incOrderProducts
                            }
                        } ?: emptyList()
                    )
                    it
                }
        }
            .subscribeOn(Schedulers.io())
            .flatMap { it }
            .observeOn(AndroidSchedulers.mainThread())
    }

    protected open fun createIncomingOrdersSingle(from: String, to: String) = posterApi
        .getIncomingOrders(from, to)

    /**
     * Only the first emission of the transaction history is used; an empty stream fails with
     * NoSuchElementException.
     */
    protected open fun createMyOrdersSingle(id: Int, from: String, to: String) = posterApi
        .getMyOrders(id, from, to)
        .firstOrError()

    protected open fun createOrder(postOrderData: PostOrderData, promotionsResponses: List<PromotionResponse>): ResponsePostOrder {
        return ResponsePostOrder().apply {
            // The spot is the chosen delivery terminal. Failing that, it is the delivery zone's
            // terminal, and failing that, the city value.
            spotId = postOrderData.deliveryTerminal?.id ?: (postOrderData.deliveryZone?.terminalForDelivery ?: postOrderData.city)
            firstName = postOrderData.user.firstName
            lastName = postOrderData.user.lastName
            phone = postOrderData.user.phone
            comment = postOrderData.comment
            // serviceMode is "3" for delivery and "2" otherwise.
            serviceMode = if (postOrderData.isDelivery) "3" else "2"
            deliveryTime = dateFormat.format(postOrderData.date)
            // The address is attached only when constants.isPosterAddressToOrder is on and the
            // order is a delivery. The first field joins the non-null city, street and home:
            // List.toString gives "[A, B, 7]", and drop/dropLast strip the brackets to give "A, B,
            // 7".
            if (constants.isPosterAddressToOrder && postOrderData.isDelivery) {
                postOrderData.address?.let { address ->
                    clientAddress = ClientAddress(
                        listOf(
                            address.city,
                            address.street,
                            address.home
                        ).filterNotNull().toString().drop(1).dropLast(1),
                        buildString {
                            // Entrance, floor and apartment each appear only when not null, as
                            // localised "label: value" parts joined the same way. With none of
                            // them set, "[]" is stripped to an empty string.
                            val items = mutableListOf<String>()

                            address.entrance?.let {
                                items += "${context.getString(R.string.entrance)}: $it"
                            }
                            address.floor?.let {
                                items += "${context.getString(R.string.floor)}: $it"
                            }
                            address.apartment?.let {
                                items += "${context.getString(R.string.number_apartment)}: $it"
                            }

                            append(items.toString().drop(1).dropLast(1))
                        },
                        if (postOrderData.isDelivery) {
                            "${postOrderData.deliveryZone?.name}, ${postOrderData.payMethod.name} (${postOrderData.payState})"
                        } else {
                            null
                        }
                    )
                }
            }
            // A payment is attached only for paid orders, and only while posterOrderPayStateZero
            // is off. The amount is money times 100, so 12.5 becomes 1250.
            if (postOrderData.payState && !constants.posterOrderPayStateZero) {
                payment = Payment(
                    1,
                    postOrderData.money * 100,
                    postOrderData.currency
                )
            }
            products = postOrderData.products.map { product ->
                PosterProduct().apply {
                    productId = product.id

                    // The group with MODIFICATION_GROUP_ID sends its first option with a positive
                    // amount as modificatorId. Every other group adds each option with a positive
                    // amount to the shared modification list, and the list is reset to null
                    // whenever it is still empty after a group.
                    product.groupModifiers.forEach {
                        if (MODIFICATION_GROUP_ID == it.modifierId) {
                            modificatorId = it.modifiers.firstOrNull { it.amount > 0 }?.modifierId
                        } else {
                            if (modification == null) modification = mutableListOf()
                            it.modifiers.filter { it.amount > 0 }.forEach {
                                modification!!.add(
                                    Modification().apply {
                                        // Modifier ids must be numeric here; toInt throws
                                        // otherwise.
                                        id = it.modifierId.toInt()
                                        amount = it.amount
                                    }
                                )
                            }
                            if (modification!!.isEmpty()) {
                                modification = null
                            }
                        }
                    }

                    count = product.amount.toString()
                }
            }

            // Promotion entries are built from the promo-code gift products whenever any gifts are
            // set. In that case the ordered products are not considered at all; otherwise the
            // ordered products are used.
            val promotions = ArrayList<Promotion>()

            val products = ArrayList<Product>()

            if (constants.promoCodeGifts.isNotEmpty()) {
                constants.promoCodeGifts.forEach { (key, value) ->
                    products.addAll(value.second)
                }
            } else {
                products.addAll(postOrderData.products)
            }

            // A product with its own positive discount adds an entry under its promotion id.
            // Otherwise, if the order has a user discount, an entry is added using
            // postOrderData.discountPercent as the promotion id. Products matching neither add
            // nothing.
            products.forEach { product ->
                if (product.isDiscount && product.discountValue > 0.0) {
                    addPromotions(promotions, product, product.promotionId.toString())
                } else if (!postOrderData.discountPercent.isNullOrEmpty()) { // User Discount
                    addPromotions(promotions, product, postOrderData.discountPercent.toString())
                }
            }

            // Entries that share an id end up next to each other in the final list.
            this.promotion = sortPromotions(promotions, promotionsResponses)
        }
    }

    /**
     * Each call adds a separate Promotion holding a single product, so one promotion id can appear
     * many times. sortPromotions later groups them.
     */
    private fun addPromotions(promotions: ArrayList<Promotion>, product: Product, promotionId: String) {
        val involvedProduct = InvolvedProduct.from(product)
        val promotion = Promotion().apply {
            id = promotionId
            involvedProducts = arrayListOf(involvedProduct)
        }
        promotions.add(promotion)
    }

    /**
     * Groups the entries by id, orders the groups by id as text, and flattens them back into one
     * list. For example, ids "12", "3", "12" come out as "12", "12", "3", because text order
     * compares characters. A null id throws.
     */
    protected open fun sortPromotions(
        promotions: List<Promotion>,
        promotionsResponses: List<PromotionResponse>
    ): List<Promotion> {
        val groupedPromos = promotions.groupByTo(HashMap<String, MutableList<Promotion>>()) {
            it.id!!
        }
        return groupedPromos
            .map {
                val response = promotionsResponses.firstOrNull { promotionResponse ->
                    promotionResponse.promotionId == it.key
                }
                // Groups with a matching promotion response are passed through
                // sortPromotionProducts. Groups without one keep their order.
                if (response != null) {
                    it.key to sortPromotionProducts(it.value, response)
                } else {
                    it.key to it.value
                }
            }
            .sortedBy {
                it.first
            }
            .flatMap {
                it.second
            }
    }

    /**
     * sortedBy on a Boolean puts false before true and is stable. Entries whose id equals the
     * response's promotionId come first, and the rest keep their relative order.
     */
    protected open fun sortPromotionProducts(
        promotions: List<Promotion>,
        promotionsResponse: PromotionResponse
    ): List<Promotion> {
        return promotions
            .sortedBy { promotion ->
                promotion.id != promotionsResponse.promotionId
            }
    }

    /**
     * Builds one Product from a raw Poster product. The steps run in order: description,
     * nutrition, name, photo, visibility, price or modification group, modifier groups, weight
     * rules, then stock. Later steps can overwrite fields set earlier.
     */
    protected open fun convertProductsPoster(res: Response_, sl: Map<String, StorageLeftovers>): Product {
        val product = Product()
        val currentSpotId = constants.currentSpotId

        // Default for weighed products: a minimum and a step of 100 each.
        fun setDefaultQuantity(product: Product) {
            product.quantityStep = 100
            product.minQuantity = 100
        }

        // Description sources in order: the brand translation for the device language, the Poster
        // production description, then the ingredient names joined with ", " and ending in ".". In
        // the translation, the text of two backslashes followed by n becomes a line break. If none
        // is set, the description is left as it is.
        if (constants.currentBrand.translations.poster?.products?.get(res.productId)?.description?.get(language).isNullOrEmpty().not()) {
            product.description = arrayListOf(constants.currentBrand.translations.poster?.products?.get(res.productId)?.description?.get(language)?.replace("\\\\n", "\n"))
        } else if (res.productProductionDescription.isNullOrEmpty().not()) {
            product.description = arrayListOf(res.productProductionDescription)
        } else if (res.ingredients.isNullOrEmpty().not()) {
            product.description = arrayListOf(res.ingredients.joinToString(transform = { it.ingredientName }) + ".")
        }

        // Nutrition values come only from translations. A comma is accepted as the decimal
        // separator, so "12,5" gives 12.5. A missing field or non-numeric text throws.
        if (constants.currentBrand.translations.poster?.products?.get(res.productId)?.energyValues != null) {
            constants.currentBrand.translations.poster?.products?.get(res.productId)?.energyValues!!.also { energyValues ->
                product.apply {
                    energyAmount = energyValues.energyAmount!!.replace(',', '.').toDouble()
                    fatAmount = energyValues.fatAmount!!.replace(',', '.').toDouble()
                    proteinsAmount = energyValues.proteinsAmount!!.replace(',', '.').toDouble()
                    carbohydratesAmount = energyValues.carbohydratesAmount!!.replace(',', '.').toDouble()
                }
            }
        }

        // GET TRANSLATE FROM SERVER
        product.name = constants.currentBrand.translations.poster?.products?.get(res.productId)?.name?.get(language) ?: res.productName
        product.amount = 0
        product.id = res.productId
        // The photo is the Poster domain from the settings followed by the relative path. Without
        // a photo it stays null.
        product.photo = res.photoOrigin?.let {
            data.domain + it
        }
        product.orderSort = res.sortOrder.toIntOrNull() ?: 0
        // The visibility passes set hidden to "true" or "false". toBoolean reads only "true"
        // (ignoring case) as true, so any other text reads as false and the product counts as
        // visible; a null hidden throws.
        product.isVisible = res.hidden!!.toBoolean().not()

        // A product with modifications gets one group with id MODIFICATION_GROUP_ID, holding one
        // option per modification, and its own price becomes 0.0. Each option is priced from the
        // current spot divided by 100, or 0 when that spot is missing.
        if (res.modifications.isNullOrEmpty().not()) {
            // GROUPED BY GROUP
            product.groupModifiers.add(
                ProductGroupModifier(
                    MODIFICATION_GROUP_ID,
                    "",
                    1,
                    1,
                    true,
                    modifiers = res.modifications.map {
                        ProductModifier(
                            modifierId = it.modificatorId!!,
                            // GET TRANSLATE FROM SERVER
                            name = constants.currentBrand.translations.poster?.modifications?.get(it.modificatorId!!)?.name?.get(language) ?: it.modificatorName!!,
                            price = (it.spots?.firstOrNull { it.spotId == currentSpotId }?.price?.toDoubleOrNull() ?: 0.0)  / 100
                        )
                    }.toMutableList()
                )
            )

            product.productPrice = 0.0
        } else {
            // Without modifications, the price is the current spot's price divided by 100, and "0"
            // when that spot is missing. For example, "4500" gives 45.0. Non-numeric text throws.
            product.productPrice = (res
                .spots
                .firstOrNull { it.spotId == currentSpotId }
                ?.price
                ?: "0")
                .toDouble() / 100
        }

        // When present, group modifications replace everything groupModifiers held, including the
        // group built above. Deleted groups are dropped, options listed in
        // hiddenProductModification are removed, and groups left with no options are dropped.
        if (res.groupModifications.isNullOrEmpty().not()) {
            val groupModifications = res.groupModifications
                .filter {
                    it.isDeleted == 0
                }
                .map { ProductGroupModifier(it) }
                .map {
                    it.copy(
                        modifiers = it
                            .modifiers
                            .filter { modifier -> !constants.hiddenProductModification.contains(modifier.modifierId) }
                            .toMutableList()
                    )
                }
                .filter { it.modifiers.isNotEmpty() }
            product.groupModifiers = ArrayList(groupModifications)
        }

        product.categoryId = res.menuCategoryId
        // GET TRANSLATE FROM SERVER
        product.categoryName = constants.currentBrand.translations.poster?.categories?.get(res.menuCategoryId)?.name?.get(language) ?: res.categoryName
        // orderSort is set again here with toInt, which throws on a sort order that is not a
        // number.
        product.orderSort = res.sortOrder.toInt()

        if (res.weightFlag.toInt() == 1) {
            // For example, product "17" with barcode "17weight:200,50" gets minimum 200 and step
            // 50. A barcode that does not start with the id, or that lacks exactly two values,
            // gets 100 and 100.
            if (res.barcode.startsWith(res.productId)) {
                // Barcode may carry "weight:<min>,<step>"
                val newQtyFormatSplit = res.barcode.split("weight:").getOrNull(1)?.split(",")?.takeIf { it.size == 2 }
                if (newQtyFormatSplit != null) {
                    product.apply {
                        minQuantity = newQtyFormatSplit[0].trim().toInt()
                        quantityStep = newQtyFormatSplit[1].trim().toInt()
                    }
                } else {
                    setDefaultQuantity(product)
                }
            } else {
                setDefaultQuantity(product)
            }

            // A weighed product's price applies per 100 units of quantity, measured in grams.
            product.quantityForPrice = 100
            product.measureUnit = MeasureUnit.GRAM
        }

        if (constants.isStorageLeftoversEnabled) {
            // SELECT ALL CATEGORIES
            val categoriesStock = constants.categoriesStock
            // SELECT CATEGORY
            val categoryId = product.categoryId
            // Stock is set only when no category list is configured, or when the product's
            // category is in it. A product whose ingredient has no leftovers entry gets
            // Double.MAX_VALUE.
            if (categoriesStock == null || (categoryId != null && categoriesStock.contains(categoryId))) {
                product.storageLeftovers = sl[res.ingredientId]?.ingredient_left?.toDoubleOrNull() ?: Double.MAX_VALUE
                // UNITS => [kg, g, p, l]
                var measureUnit = ""
                // "kg" on a gram-measured product is converted to grams, so 2.5 becomes 2500.0,
                // and no unit text is set. "kg" on any other product keeps the amount and shows
                // the kg label. "g" shows no label, "p" and "l" show their labels, and any other
                // unit leaves the text empty.
                when (sl[res.ingredientId]?.ingredient_unit) {
                    "kg" -> if (product.measureUnit == MeasureUnit.GRAM) {
                        product.storageLeftovers *= 1000
                    } else {
                        measureUnit = context.getString(R.string.kg_unit)
                    }

                    "g" -> measureUnit = ""

                    "p" -> measureUnit = context.getString(R.string.p_unit)

                    "l" -> measureUnit = context.getString(R.string.l_unit)
                }
                product.storageLeftoversMeasureUnit = measureUnit
            }
        }

        return product
    }

    /**
     * Rebuilds the products of one closed transaction, using the current menu products to recover
     * modifiers. A null response gives an empty list.
     */
    protected open fun convertMyOrderProducts(tp: TransactionProducts, products: List<Product>): List<Product> {
        return tp.response?.map {
            Product().apply {
                id = it.productId
                // GET TRANSLATE FROM SERVER
                name = constants.currentBrand.translations.poster?.products?.get(it.productId)?.name?.get(language) ?: it.productName
                // num is parsed as a double and then truncated, so "1.5" gives 1.
                amount = it.num.toDoubleOrNull()?.toInt() ?: 0
                val price = it.productSum.toDoubleOrNull() ?: 0.0
                // The unit price is productSum divided by 100 and then by amount. For example, sum
                // "9000" with amount 2 gives 45.0. With amount 0, Double division gives Infinity
                // or NaN instead of throwing.
                productPrice = (price / 100) / amount
                // If the menu product has the MODIFICATION_GROUP_ID group, the transaction's
                // modificationId is added as a single option with amount 1. Otherwise, modifier
                // names are matched by text against every group of the menu product. A product
                // missing from the menu gets no modifiers.
                products.firstOrNull { product -> product.id == id }?.also { product ->
                    val modifications = product.groupModifiers.firstOrNull { it.modifierId == MODIFICATION_GROUP_ID }
                    if (modifications != null) {
                        groupModifiers.add(
                            ProductGroupModifier(
                                MODIFICATION_GROUP_ID,
                                modifiers = mutableListOf(
                                    ProductModifier(
                                        modifierId = it.modificationId,
                                        // GET TRANSLATE FROM SERVER
                                        name = constants.currentBrand.translations.poster?.modifications?.get(it.modificationId)?.name?.get(language) ?: it.modificatorName,
                                        price = 0.0,
                                        amount = 1
                                    )
                                )
                            )
                        )
                    } else {
                        val productModifiers = mutableMapOf<String, ArrayList<ProductModifier>>()
                        it.modificatorName?.let {
                            // Modifier names are separated by ", ", and an "&times" part carries
                            // the count. For example, "Cheese&times2" gives the name "Cheese" and
                            // amount 2. A count that is not an integer throws.
                            it.split(", ").forEach { mod ->
                                var mName = mod.trim()
                                var mAmount = 1
                                if (mod.contains("&times")) {
                                    with(mod.split("&times")) {
                                        mName = first().trim()
                                        mAmount = this[1].trim().toInt()
                                    }
                                }
                                product.groupModifiers.forEach {
                                    it.modifiers.forEach { m ->
                                        if (m.name.trim() == mName) {
                                            val productModifier = ProductModifier(
                                                modifierId = m.modifierId,
                                                // GET TRANSLATE FROM SERVER
                                                name = constants.currentBrand.translations.poster?.modifications?.get(m.modifierId)?.name?.get(language) ?: m.name,
                                                price = 0.0
                                            ).apply {
                                                amount = mAmount
                                            }
                                            // Matches are collected under each group's id, so a
                                            // name found in several groups is added to each of
                                            // them.
                                            if (productModifiers[it.modifierId] != null) {
                                                productModifiers[it.modifierId]?.add(productModifier)
                                            } else {
                                                productModifiers[it.modifierId] = arrayListOf(productModifier)
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        // Group order follows the map's insertion order, which mutableMapOf keeps.
                        groupModifiers = ArrayList(productModifiers.map {
                            ProductGroupModifier(it.key, modifiers = it.value)
                        })
                    }
                }
            }
        } ?: emptyList()
    }

    /**
     * The result holds the menu's own Product instances, updated in place rather than copied.
     * Order lines whose product is not in the menu are dropped.
     */
    protected open fun convertIncomingOrderProducts(
        list: List<ResponcePosterOrder.Product>,
        products: List<Product>
    ): MutableList<Product> {
        val outList = mutableListOf<Product>()

        // Weighed products get count times 1000, so "0.25" becomes 250. Other products are
        // truncated to whole units, and an unparsable count gives 0.
        list.forEach { oProduct ->
            products.firstOrNull { it.id == oProduct.productId }?.also { product ->

                product.amount = if (product.measureUnit == MeasureUnit.GRAM) {
                    ((oProduct.count.toDoubleOrNull() ?: 0.0) * 1000).toInt()
                } else {
                    (oProduct.count.toDoubleOrNull() ?: 0.0).toInt()
                }

                // Each group keeps only the options present in the order's modification list, with
                // the ordered amount, and ids are compared as text. A group stays in the list even
                // when all of its options are removed.
                product.groupModifiers = ArrayList(product.groupModifiers.map {
                    it.copy(
                        modifiers = it
                            .modifiers
                            .mapNotNull { m ->
                                oProduct.modification.firstOrNull { sm -> sm.id.toString() == m.modifierId }
                                    ?.let { sm -> m.copy(amount = sm.amount) }
                            }
                            .toMutableList()
                    )
                })

                // Standalone modifiers are filtered and given amounts the same way.
                product.modifiers = ArrayList(product.modifiers.mapNotNull {
                    oProduct.modification.firstOrNull { sm -> sm.id.toString() == it.modifierId }?.let { sm -> it.copy(amount = sm.amount) }
                })

                outList += product
            }
        }

        return outList
    }

    /**
     * Maps Poster status codes to labels. "3" and "7" both give "CANCELLED", and any other code
     * passes through unchanged, so "5" stays "5".
     */
    protected open fun convertStatus(status: String): String = when (status) {
        "0" -> "NEW"
        "1" -> "IN PROGRESS"
        "2" -> "CLOSED"
        "3", "7" -> "CANCELLED"
        else -> status
    }
}
