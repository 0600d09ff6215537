/*
 * Builds the menu screen: each user action reads the first emission of the shared constants stream
 * on an io thread and hands the result to the MenuContract view on the main thread. Search and
 * refresh take the categories from ProductListSingleton and pass them to filterCategories. That
 * method orders and hides categories, filters and sorts products recursively, shows the menu, then
 * requests banners and the custom category. Every subscription goes into one composite disposable
 * that unbindView disposes. bindView must run before any other call because it sets the contract.
 */
package com.galmevio.shifu.presenter.impl

import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.IPromotionsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ProductsFilters
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.base.IMenuPresenter
import com.galmevio.shifu.presenter.contracts.MenuContract
import com.galmevio.shifu.view.screens.filters.entities.SortType
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale

open class MenuPresenter(
    private val pref: IPreferencesManager,
    private val constants: Flowable<Constants>,
    private val promotionsApi: IPromotionsApi,
    private val productListSingleton: ProductListSingleton
) : IMenuPresenter{

    /**
     * Set only in bindView; calling any handler before bindView throws
     * UninitializedPropertyAccessException when the view is touched.
     */
    private lateinit var contract: MenuContract
    /**
     * Holds every subscription made here so unbindView can cancel them together.
     */
    private val disposable = RxCompositeDisposable()

    override fun bindView(contract: MenuContract) {
        this.contract = contract

        disposable.add(constants
            .subscribeOn(Schedulers.io())
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ constants ->
                if (constants.showPointsOnProductsScreen) {
                    // The title prefers the selected delivery terminal and falls back to the
                    // current one.
                    contract.showSpinnerTitle(
                        constants.selectedDeliveryTerminal?.name
                            ?: constants.currentDeliveryTerminal.name
                    )
                } else if (constants.menuTypes != null) {
                    // Shows the name of the menu type whose id matches the stored menuTypeId; if
                    // none matches, the title is left unchanged.
                    constants.menuTypes!!.firstOrNull { menuType -> menuType.id == pref.menuTypeId }
                        ?.let { contract.showSpinnerTitle(it.name) }
                }
            }, {}))
    }

    override fun unbindView() {
        disposable.dispose()
    }

    override fun onBtnCallClick() {
        disposable.add(constants
            .subscribeOn(Schedulers.io())
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ constants ->
                contract.showPhones(constants.phones)
            }, {}))
    }

    /**
     * For brandType 3 the spots offered are firstDeliveryTerminals, otherwise
     * activeDeliveryTerminals; the highlighted spot uses the same selected-or-current fallback as
     * bindView.
     */
    override fun onPointSpinnerClick() {
        disposable.add(constants
            .subscribeOn(Schedulers.io())
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ constants ->
                if (constants.showPointsOnProductsScreen) {
                    // точки доставки
                    contract.showSpots(
                        constants.selectedDeliveryTerminal ?: constants.currentDeliveryTerminal,
                        if (constants.brandType == 3) constants.firstDeliveryTerminals else constants.activeDeliveryTerminals)
                } else if (constants.menuTypes != null) {
                    // typeMenus
                    throw NotImplementedError()
                }
            }, {}))
    }

    /**
     * Single.just evaluates getCategories immediately on the calling thread, so subscribeOn does
     * not move that call. Empty text becomes null so no name filter is applied.
     */
    override fun onSearchTextChanged(text: String) {
        disposable.add(Single.just(productListSingleton.getCategories())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                filterCategories(list, text.ifEmpty { null })
            }, {}))
    }

    protected open fun filterCategories(
        categories: List<Category>,
        predicate: String? = null,
    ) {
        // The lowercased language code is the key used to read localized filter names in
        // checkProduct; Locale.ROOT keeps the lowercasing independent of the device locale.
        val language = Locale.getDefault().language.lowercase(Locale.ROOT)
        disposable.add(
            constants
                .subscribeOn(Schedulers.io())
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ constants ->
                    val source = ArrayList(categories)
                    val result = ArrayList<Category>()

                    // Example: categories [a, b, c], categoriesOrder [b, a], hiddenCategories [a]
                    // gives result [b, a] and source [c]. Hiding then leaves result [b] and source
                    // [c], and the final list is [b, c].
                    constants.categoriesOrder.forEach { categoryId ->
                        categories.firstOrNull { it.id == categoryId }?.let {
                            result.add(it)
                            source.remove(it)
                        }
                    }
                    constants.hiddenCategories.forEach { categoryId ->
                        categories.firstOrNull { it.id == categoryId }?.let {
                            result.remove(it)
                            source.remove(it)
                        }
                    }

                    // Categories not named in categoriesOrder keep their incoming relative order
                    // after the ordered ones.
                    result.addAll(source)

                    if (constants.apiSettings.iikoTransport != null) {
                        // When iikoTransport is set, the whole list is re-sorted by orderIiko,
                        // replacing the categoriesOrder arrangement; sortBy is stable, so equal
                        // keys keep the previous order.
                        if (result.size > 1) result.sortBy { it.orderIiko }
                    }

                    val ingredients =
                        constants.productsFilters?.filters ?: emptyList()
                    contract.showMenu(
                        filterProducts(language, predicate, result, ingredients)
                    )

                    // Banners and the custom category are requested again after every menu
                    // display, including each search keystroke.
                    getBanners()
                    setCategory(constants.customCategory)
                }, { AppLogger.e(it) })
        )
    }

    /**
     * Collects the product ids of every filter whose name in the given language is in the stored
     * ingredient list. A product passes if it appears in some list of getProductList and either no
     * filter matched or its id is among the collected ones. Example: with no selected ingredients,
     * every listed product passes.
     */
    private fun checkProduct(
        language: String,
        product: Product,
        filters: List<ProductsFilters.Filter>
    ): Boolean {
        val ingredientIds = mutableListOf<Any>()
        filters.forEach { ingredient ->
            if (pref.ingredientsList.contains(ingredient.name[language])) {
                ingredientIds.addAll(ingredient.productsIds)
            }
        }

        // Scans every product list for each product checked, so the cost grows with the total
        // product count.
        return productListSingleton.getProductList().values.any { list -> list.any { it == product } }
                && (ingredientIds.contains(product.id) || ingredientIds.isEmpty())

    }

    private fun filterProducts(
        language: String,
        predicate: String?,
        categories: List<Category>,
        filters: List<ProductsFilters.Filter>
    ): MutableList<Category> {
        // Rebuilds each category with products that pass checkProduct, contain the predicate
        // ignoring case, and are sorted by pref.sortType, recursing into subcategories. Categories
        // left with neither products nor subcategories are dropped, so empty branches vanish after
        // a search.
        return categories.map { category ->
            Category(
                category.id,
                category.name,
                category.products
                    .filter { product -> checkProduct(language, product, filters) }
                    .filter { product -> predicate?.let { product.name.contains(it, true) } ?: true }
                    .let { products ->
                        when (pref.sortType) {
                            SortType.DEFAULT -> products.sortedBy { it.orderSort }
                            SortType.ASCENDING -> products.sortedBy { it.price }
                            SortType.DESCENDING -> products.sortedByDescending { it.price }
                        }
                    },
                filterProducts(language, predicate, category.subCategories, filters),
            )
        }.filter { it.products.isNotEmpty() || it.subCategories.isNotEmpty() }.toMutableList()
    }


    /**
     * Empty banner responses are filtered out before the main thread. After that, only available
     * banners sorted by order are shown, and nothing is shown if none remain.
     */
    protected open fun getBanners() {
        disposable.add(promotionsApi.getBanners()
            .subscribeOn(Schedulers.io())
            .filter { it.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                list.filter { it.isAvailable }.sortedBy { it.order }.let { sorted ->
                    if (sorted.isNotEmpty()) contract.showBanners(sorted)
                }
            }, {}))
    }

    protected open fun setCategory(categoryId: String) {
        contract.showCustomCategory(categoryId)
    }

    /**
     * Same path as a search but with no predicate, so only the ingredient and product-list checks
     * limit the menu.
     */
    override fun refreshMenu() {
        disposable.add(
            Single.just(productListSingleton.getCategories())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list -> filterCategories(list) }, {}))
    }
}
