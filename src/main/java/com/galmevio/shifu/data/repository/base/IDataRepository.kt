/*
 * Declares the app's data operations over RxJava: menu and products, client lookup and profile
 * changes, loyalty levels, address checks, table reservations, orders and order history. Results
 * and errors both arrive through the returned stream. The graph binds this interface to
 * PosterDataRepository.
 */
package com.galmevio.shifu.data.repository.base

import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.entities.CourierInfo
import com.galmevio.shifu.data.entities.Table
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko.Address
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.PostOrderResponse
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.view.adapter.expandablesMyOrders.models.MyOrdersParentModel
import io.reactivex.Observable
import io.reactivex.Single

interface IDataRepository {
    /**
     * Emits products one at a time, unlike getMenu, which emits the whole category tree once.
     */
    fun getProducts(): Observable<Product>

    fun getMenu(): Single<List<Category>>

    fun isUserExists(login: String): Single<Boolean>

    fun getUser(login: String): Single<User>

    fun createUser(user: User, city: String): Single<Boolean>

    fun updateUser(user: User, city: String): Single<Boolean>

    fun refillUserBalance(user: User, balance: Double): Single<Boolean>

    fun getLoyaltyLevelsForUser(login: String): Single<List<BonusLevel>>

    fun getStreets(cityId: String): Single<List<String>>

    fun getCourierInfoById(courierId: String): Single<CourierInfo>

    fun isAddressAvailable(user: User, address: Address): Single<Boolean>

    fun isFirstOrderCreated(phone: String): Single<Boolean>

    fun setFirstOrderCreated(phone: String, isOrderCreated: Boolean): Single<Boolean>

    /**
     * Takes duration and date as Long and guests as Int. The Poster reservation calls take
     * strings, so an implementation over APIInterfacePoster has to convert them.
     */
    fun getAvailableTables(pointId: String, duration: Long, guestsCount: Int, reservationDate: Long): Single<List<Table>>

    fun createReservation(
        pointId: String,
        tableId: String,
        duration: Long,
        guestsCount: Int,
        reservationDate: Long,
        user: User,
        comment: String
    ): Single<Boolean>

    fun createOrderForReserveServer(postOrderData: PostOrderData): Single<Any>

    fun postOrder(postOrderData: PostOrderData): Single<PostOrderResponse>

    fun getMyOrders(login: String): Single<List<MyOrdersParentModel>>
}
