/*
 * Declares the Retrofit calls to Poster's REST API, each returning an RxJava type that carries the
 * answer or the error. Reads are GET requests with query parameters, writes send form fields, and
 * postOrder sends a JSON body. Gson turns every answer into the response classes. The promotions
 * property is not a request of its own: it reshapes the promotions call into one PromotionProduct
 * per promotion.
 */
package com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI

import com.galmevio.shifu.data.net.api.posterAPI.responses.ClientIdResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.ClientsResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.GroupsResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.IncomingOrderResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.IncomingOrdersResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.LoyaltyRulesResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.PromotionProduct
import com.galmevio.shifu.data.net.api.posterAPI.responses.ResponsePostOrder
import com.galmevio.shifu.data.net.api.posterAPI.responses.StorageLeftoversResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.TablesResponse
import com.galmevio.shifu.data.net.api.posterAPI.responses.TransactionsResponse
import com.galmevio.shifu.domain.model.poster.pojo.ProductData
import com.galmevio.shifu.domain.model.poster.pojo.ResponcePromotions
import com.galmevio.shifu.domain.model.poster.pojo.TransactionProducts
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/** Retrofit interface of the Poster API, relative to "<domain>/api/"; an interceptor adds the token. */
interface APIInterfacePoster {
    @get:GET("menu.getCategories")
    val categories: Single<ProductData.Categories>

    @get:GET("menu.getProducts")
    val productList: Observable<ProductData>

    @get:GET("clients.getPromotions")
    val promotionsObservable: Observable<ResponcePromotions>

    /**
     * Flattens each response's promotion list into single promotions, treating a null list as
     * empty. From each promotion's conditions it keeps only those of type "2" and uses their ids
     * as product ids. The discount becomes "0" when params or discountValue is missing. For
     * example, conditions {type "2", id "5"} and {type "1", id "9"} give productId ["5"].
     */
    val promotions: Observable<PromotionProduct>
        get() = promotionsObservable
            .flatMapIterable { it.response.orEmpty() }
            .map { promo ->
                PromotionProduct(
                    promo.params?.conditions.orEmpty().filter { it.type == "2" }.map { it.id },
                    promo.promotionId,
                    promo.dateEnd,
                    promo.params?.discountValue ?: "0"
                )
            }

    @get:GET("storage.getStorageLeftovers")
    val storageLeftovers: Flowable<StorageLeftoversResponse>

    /**
     * The same endpoint as storageLeftovers, limited to one storage through storage_id.
     */
    @GET("storage.getStorageLeftovers")
    fun getStorageLeftovers(@Query("storage_id") storageId: String): Flowable<StorageLeftoversResponse>

    /**
     * Looks up clients through the phone query parameter.
     */
    @GET("clients.getClients")
    fun getContactList(@Query("phone") phone: String): Single<ClientsResponse>

    @FormUrlEncoded
    @POST
    fun createClient(
        @Url url: String,
        @Field("client_name") clientName: String,
        @Field("phone") phone: String,
        @Field("client_sex") clientSex: Int,
        @Field("client_groups_id_client") clientGroupsIdClient: String,
        @Field("email") email: String?,
        @Field("birthday") birthday: String?,
        @Field("city") city: String,
        @Field("card_number") cardNumber: String?,
        @Field("comment") comment: String
    ): Single<ClientIdResponse>

    /**
     * Sends client_id with the new values. A null email, birthday, card_number or comment is left
     * out of the form.
     */
    @FormUrlEncoded
    @POST("clients.updateClient")
    fun updateClient(
        @Field("client_name") clientName: String,
        @Field("client_id") clientId: Int,
        @Field("email") email: String?,
        @Field("birthday") birthday: String?,
        @Field("city") city: String,
        @Field("card_number") cardNumber: String?,
        @Field("bonus") bonus: String,
        @Field("comment") comment: String?
    ): Single<ClientIdResponse>

    /**
     * The token given here travels as a query parameter beside the form fields, and the
     * interceptor adds the account token as a further token parameter.
     */
    @FormUrlEncoded
    @POST("clients.changeClientBonus")
    fun changeUserBonuses(
        @Query("token") token: String,
        @Field("client_id") clientId: String,
        @Field("count") count: String
    ): Single<ClientIdResponse>

    /**
     * Lists client groups, each with an id, a name and a discount, all as strings.
     */
    @get:GET("clients.getGroups")
    val groups: Single<GroupsResponse>

    @get:GET("clients.getLoyaltyRules")
    val loyaltyRules: Single<LoyaltyRulesResponse>

    /**
     * Every value goes as a form string, so callers turn durations, counts and dates into text
     * first.
     */
    @FormUrlEncoded
    @POST("incomingOrders.createReservation")
    fun createReservation(
        @Field("spot_id") pointId: String,
        @Field("phone") phoneNum: String,
        @Field("table_id") tableId: String,
        @Field("duration") duration: String,
        @Field("guests_count") guestsCount: String,
        @Field("date_reservation") reservationDate: String,
        @Field("first_name") clientName: String
    ): Single<IncomingOrderResponse>

    /**
     * Takes the same slot parameters as createReservation, without the table and the client. The
     * answer holds the tables under response.free_tables.
     */
    @GET("incomingOrders.getTablesForReservation")
    fun getTablesForReservation(
        @Query("spot_id") pointId: String,
        @Query("duration") duration: String,
        @Query("guests_count") guestsCount: String,
        @Query("date_reservation") reservationDate: String
    ): Single<TablesResponse>

    /**
     * The only call with a JSON body: Gson writes ResponsePostOrder using its serialized names.
     */
    @POST("incomingOrders.createIncomingOrder")
    fun postOrder(@Body order: ResponsePostOrder): Single<IncomingOrderResponse>

    @GET("incomingOrders.getIncomingOrders")
    fun getIncomingOrders(@Query("date_from") dateFrom: String, @Query("date_to") dateTo: String): Single<IncomingOrdersResponse>

    /**
     * The fixed type=clients stays in the path, and Retrofit appends id, dateFrom and dateTo after
     * it.
     */
    @GET("dash.getTransactions?type=clients")
    fun getMyOrders(
        @Query("id") clientId: Int,
        @Query("dateFrom") dateFrom: String,
        @Query("dateTo") dateTo: String
    ): Observable<TransactionsResponse>

    /**
     * Fetches the lines of one transaction, chosen by its numeric id.
     */
    @GET("dash.getTransactionProducts")
    fun getTransactionProducts(@Query("transaction_id") transactionId: Int): Observable<TransactionProducts.TransactionProducts>
}
