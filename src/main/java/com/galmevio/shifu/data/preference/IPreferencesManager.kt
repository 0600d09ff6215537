package com.galmevio.shifu.data.preference

import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.screens.filters.entities.SortType

interface IPreferencesManager {
    /** The signed-in client; a User with an empty id when there is none. */
    var user: User
    val userId: Int
    val menuTypeId: String?
    val ingredientsList: List<String>
    val sortType: SortType
    val referralPhone: String?
    val referralId: String?
    val isFirstOrderCreated: Boolean

    fun setReferralPhone(phone: String?)

    fun setReferralId(id: String?)

    fun setFirstOrderCreated(created: Boolean)
}
