/*
 * The menu screen's presenter: a MenuContract view is bound, user actions arrive as calls, and
 * unbindView detaches the view.
 */
package com.galmevio.shifu.presenter.base

import com.galmevio.shifu.presenter.contracts.MenuContract

interface IMenuPresenter {
    fun bindView(contract: MenuContract)

    fun unbindView()

    fun onBtnCallClick()

    fun onPointSpinnerClick()

    fun onSearchTextChanged(text: String)

    fun refreshMenu()
}
