/*
 * What the menu presenter can ask its view to show. MainActivity implements each call, from the
 * title and phone list to the spot picker, the menu tree, the banners and the custom category.
 */
package com.galmevio.shifu.presenter.contracts

import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.DeliveryTerminal

interface MenuContract {
    fun showSpinnerTitle(title: String)

    fun showPhones(phones: List<String>)

    fun showSpots(current: DeliveryTerminal, spots: List<DeliveryTerminal>)

    fun showMenu(categories: List<Category>)

    fun showBanners(banners: List<Banner>)

    fun showCustomCategory(categoryId: String)
}
