/*
 * Keeps user settings in a private SharedPreferences file: the signed-in user as one Gson JSON
 * string, and the rest as plain values under the companion's keys. Each getter reads the stored
 * value anew, so nothing is cached here. Each setter writes asynchronously through apply.
 */
package com.galmevio.shifu.data.preference

import android.content.Context
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.screens.filters.entities.SortType
import com.google.gson.Gson

class PreferencesManager(context: Context) : IPreferencesManager {
    private val prefs = context.getSharedPreferences("shifu", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * With nothing stored, this gives a new User(). Every read builds a fresh copy from JSON, so
     * changing a returned User has no effect until it is assigned back.
     */
    override var user: User
        get() = prefs.getString(USER, null)?.let { gson.fromJson(it, User::class.java) } ?: User()
        set(value) = prefs.edit().putString(USER, gson.toJson(value)).apply()

    /**
     * An empty or non-numeric id gives 0: "42" gives 42, and "" gives 0.
     */
    override val userId: Int
        get() = user.id.toIntOrNull() ?: 0

    override val menuTypeId: String?
        get() = prefs.getString(MENU_TYPE_ID, null)

    /**
     * Built from a Set, so the order of the list is not fixed.
     */
    override val ingredientsList: List<String>
        get() = prefs.getStringSet(INGREDIENTS, null)?.toList() ?: listOf()

    /**
     * A missing value gives DEFAULT, but a stored name that no SortType has makes valueOf throw
     * IllegalArgumentException.
     */
    override val sortType: SortType
        get() = SortType.valueOf(prefs.getString(SORT_TYPE, null) ?: SortType.DEFAULT.name)

    override val referralPhone: String?
        get() = prefs.getString(REFERRAL_PHONE, null)

    override val referralId: String?
        get() = prefs.getString(REFERRAL_ID, null)

    override val isFirstOrderCreated: Boolean
        get() = prefs.getBoolean(FIRST_ORDER_CREATED, false)

    /**
     * Storing null removes the key, so a later read gives null.
     */
    override fun setReferralPhone(phone: String?) = prefs.edit().putString(REFERRAL_PHONE, phone).apply()

    override fun setReferralId(id: String?) = prefs.edit().putString(REFERRAL_ID, id).apply()

    override fun setFirstOrderCreated(created: Boolean) = prefs.edit().putBoolean(FIRST_ORDER_CREATED, created).apply()

    companion object {
        const val USER = "user"
        const val MENU_TYPE_ID = "menu_type_id"
        const val INGREDIENTS = "ingredients"
        const val SORT_TYPE = "sort_type"
        const val REFERRAL_PHONE = "referral_phone"
        const val REFERRAL_ID = "referral_id"
        const val FIRST_ORDER_CREATED = "first_order_created"
    }
}
