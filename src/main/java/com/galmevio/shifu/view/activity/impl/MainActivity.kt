/*
 * Builds the main screen by hand. The title opens the spot picker, the call button and the search
 * field forward to MenuPresenter, and the menu is drawn as indented TextViews inside one
 * container. Each load fetches categories off the main thread, collects the visible products of
 * every category and subcategory into a map keyed by category id, and stores both in
 * ProductListSingleton. It then asks the presenter to refresh, and the presenter calls back into
 * the MenuContract methods here. Picking another spot stores it in Constants and runs the load
 * again.
 */
package com.galmevio.shifu.view.activity.impl

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galmevio.shifu.R
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal
import com.galmevio.shifu.data.net.rxjava.RxCompositeDisposable
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.utils.AppLogger
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.presenter.contracts.MenuContract
import com.galmevio.shifu.presenter.impl.MenuPresenter
import com.galmevio.shifu.view.activity.base.BaseActivity
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.instance
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The main screen: loads the menu into ProductListSingleton and shows what MenuPresenter decides
 * (menu, title, points, phones, banners, custom category).
 */
class MainActivity : BaseActivity(), MenuContract {

    private lateinit var repository: IDataRepository
    private lateinit var presenter: MenuPresenter
    /**
     * Holds every menu load, including the repeats after a spot change, and is disposed in
     * onDestroy.
     */
    private val disposable = RxCompositeDisposable()

    private lateinit var tvTitle: TextView
    private lateinit var tvBanners: TextView
    private lateinit var tvCustomCategory: TextView
    private lateinit var menuContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dependencies are taken from Kodein before any listener that uses them is attached.
        repository = KodeinX.kodein.instance()
        presenter = KodeinX.kodein.instance()
        setContentView(R.layout.activity_main)
        tvTitle = findViewById(R.id.menuTitle)
        tvBanners = findViewById(R.id.menuBanners)
        tvCustomCategory = findViewById(R.id.menuCustomCategory)
        menuContainer = findViewById(R.id.menuContainer)

        tvTitle.setOnClickListener { presenter.onPointSpinnerClick() }
        findViewById<View>(R.id.menuBtnCall).setOnClickListener { presenter.onBtnCallClick() }
        findViewById<EditText>(R.id.menuSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported to the presenter as empty text.
                presenter.onSearchTextChanged(s?.toString() ?: "")
            }
        })

        // The view is bound before loading, so the refreshMenu call after a load has a view to
        // call back.
        presenter.bindView(this)
        loadMenu()
    }

    override fun onDestroy() {
        // If onCreate failed before the presenter was assigned, touching it here would throw
        // UninitializedPropertyAccessException.
        if (::presenter.isInitialized) presenter.unbindView()
        disposable.dispose()
        super.onDestroy()
    }

    /** Loads the menu of the current point into ProductListSingleton, then rebuilds the screen. */
    private fun loadMenu() {
        disposable.add(repository.getMenu()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categories ->
                val products = HashMap<String, List<Product>>()
                // Example: category A with subcategory B yields entries for A and for B, each
                // holding only that category's products with isVisible true.
                collectVisibleProducts(categories, products)
                // Both stores are filled before refreshMenu, so the presenter reads the new data.
                ProductListSingleton.getInstance().setCategories(categories)
                ProductListSingleton.getInstance().setProductList(products)
                presenter.refreshMenu()
            }, { AppLogger.e(it) }))
    }

    /**
     * Walks the category tree depth-first; a repeated category id overwrites the earlier entry.
     */
    private fun collectVisibleProducts(categories: List<Category>, into: MutableMap<String, List<Product>>) {
        categories.forEach { category ->
            into[category.id] = category.products.filter { it.isVisible }
            collectVisibleProducts(category.subCategories, into)
        }
    }

    override fun showSpinnerTitle(title: String) {
        tvTitle.text = title
    }

    override fun showPhones(phones: List<String>) {
        AlertDialog.Builder(this)
            .setTitle(R.string.main_call_title)
            .setItems(phones.toTypedArray()) { _, which ->
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in. When no app
                    // handles it, the error is logged and nothing else happens.
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phones[which]}")))
                } catch (e: ActivityNotFoundException) {
                    AppLogger.e(e)
                }
            }
            .show()
    }

    /**
     * indexOfFirst returns -1 when the current spot is not in the list, and then no item is shown
     * as checked.
     */
    override fun showSpots(current: DeliveryTerminal, spots: List<DeliveryTerminal>) {
        AlertDialog.Builder(this)
            .setTitle(R.string.main_points_title)
            .setSingleChoiceItems(
                spots.map { it.name }.toTypedArray(),
                spots.indexOfFirst { it.id == current.id }
            ) { dialog, which ->
                val spot = spots[which]
                // The new spot is stored before the reload, so the next menu load uses it.
                Constants.instance.selectedDeliveryTerminal = spot
                tvTitle.text = spot.name
                dialog.dismiss()
                // Visibility and prices depend on the point, so the menu is loaded again.
                loadMenu()
            }
            .show()
    }

    override fun showMenu(categories: List<Category>) {
        // Clearing first makes each refresh replace the drawn menu rather than append to it.
        menuContainer.removeAllViews()
        addCategories(categories, 0)
    }

    /**
     * Example: a top category is drawn at depth 0, its products and subcategories at depth 1, and
     * a subcategory's products at depth 2.
     */
    private fun addCategories(categories: List<Category>, depth: Int) {
        categories.forEach { category ->
            menuContainer.addView(menuText(category.name, depth, true))
            category.products.forEach { product ->
                menuContainer.addView(menuText("${product.name} — ${formatPrice(product.price)}", depth + 1, false))
            }
            addCategories(category.subCategories, depth + 1)
        }
    }

    private fun menuText(text: String, depth: Int, isCategory: Boolean): TextView =
        TextView(this).apply {
            this.text = text
            // 16dp converted to pixels: at density 2.0 the step is 32, so the left padding is 32
            // per level and the top and bottom padding is 8.
            val step = (16 * resources.displayMetrics.density).toInt()
            setPadding(step * depth, step / 4, 0, step / 4)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isCategory) 18f else 16f)
        }

    /** 120.0 -> "120", 12.5 -> "12.5". */
    private fun formatPrice(price: Double): String =
        if (price == Math.floor(price) && !price.isInfinite()) price.toLong().toString() else price.toString()

    override fun showBanners(banners: List<Banner>) {
        // Example: two banners with order 1 and 3 pass 2 and "1, 3" into the main_banners format.
        tvBanners.text = getString(R.string.main_banners, banners.size, banners.joinToString(", ") { it.order.toString() })
        tvBanners.visibility = View.VISIBLE
    }

    override fun showCustomCategory(categoryId: String) {
        tvCustomCategory.text = categoryId
        // An empty id hides the label instead of showing a blank line.
        tvCustomCategory.visibility = if (categoryId.isEmpty()) View.GONE else View.VISIBLE
    }
}
