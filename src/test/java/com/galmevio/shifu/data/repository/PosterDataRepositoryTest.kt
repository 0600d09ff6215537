/*
 * Exercises the data repository against the Poster server from startPoster. Each test starts the
 * server with the sample data, sometimes rewritten as text first, and takes the repository from
 * the Kodein container. It then waits on the Single results with await and reads back what the
 * server stored through clients(), reservations() and incomingOrders(). The shared Constants
 * instance and preferences carry state between calls, so selecting another delivery point or
 * logging a client in changes what later calls see. tearDown stops whichever server the test
 * started.
 */
package com.galmevio.shifu.data.repository

import com.galmevio.shifu.await
import com.galmevio.shifu.data.entities.BonusLevel
import com.galmevio.shifu.data.entities.Category
import com.galmevio.shifu.data.net.api.apiIThinkers.pojo.AddOrderBody
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CardPaymentSystem
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.CheckoutScreen
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.IikoNotification
import com.galmevio.shifu.data.net.api.firebaseAPI.responces.TelegramSettings
import com.galmevio.shifu.data.net.api.posterAPI.responses.ResponsePostOrder
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.domain.model.iiko.pojo.PostOrderToIiko
import com.galmevio.shifu.domain.model.shifu.MeasureUnit
import com.galmevio.shifu.domain.model.shifu.PostOrderData
import com.galmevio.shifu.domain.model.shifu.Product
import com.galmevio.shifu.domain.model.shifu.User
import com.galmevio.shifu.exceptions.UserNotFoundException
import com.galmevio.shifu.startPoster
import com.galmevio.shifu.stubs.PosterStub
import com.galmevio.shifu.view.utils.constants.Constants
import com.galmevio.shifu.view.utils.constants.PaymentMethods
import com.galmevio.shifu.waitFor
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PosterDataRepositoryTest {
    /**
     * Stays null in tests that never call repository(), which tearDown allows for with the safe
     * call.
     */
    private var stub: PosterStub? = null
    private val constants get() = Constants.instance
    /**
     * A getter, so each read resolves the manager from the container at that moment.
     */
    private val prefs get() = KodeinX.kodein.instance<IPreferencesManager>()

    /**
     * Starts the server before the repository is resolved, so the Poster domain in the settings
     * already points at it; edit rewrites the sample JSON text before it is served.
     */
    private fun repository(edit: (String) -> String = { it }): IDataRepository {
        stub = startPoster(edit)
        return KodeinX.kodein.instance()
    }

    @After
    fun tearDown() {
        stub?.stop()
    }

    /**
     * Flattens depth-first: a category's own products come first, then those of each subcategory
     * in order. For example, category 1 with subcategory 2 yields 1's products, then 2's.
     */
    private fun all(categories: List<Category>): List<Product> =
        categories.flatMap { it.products + all(it.subCategories) }

    /**
     * Throws NoSuchElementException when no product has that id, which fails the test.
     */
    private fun List<Product>.byId(id: String) = first { it.id == id }

    private fun user(phone: String = "380501234567") = User().apply {
        this.phone = phone
        firstName = "Ivan"
        lastName = "Petrenko"
    }

    @Test
    fun menuFollowsSpotVisibilityPromotionsLeftoversAndWeight() {
        val repository = repository()
        val menu = await(repository.getMenu())
        // Top-level ids in the expected order, with category 2 nested under 1 rather than listed
        // beside it.
        assertEquals(listOf("1", "3", "4", "5", "-1"), menu.map { it.id })
        assertEquals(listOf("2"), menu[0].subCategories.map { it.id })
        val products = all(menu)
        with(products.byId("101")) {
            assertTrue(isVisible && isDiscount)
            assertEquals(7, promotionId)
            assertEquals(20.0, discountValue, 0.0)
            assertEquals(250.0, productPrice, 0.0)
            assertEquals(listOf("201", "202"), groupModifiers.single().modifiers.map { it.modifierId })
        }
        // priced by its modifications, visible through the first one's spot
        with(products.byId("102")) {
            assertTrue(isVisible)
            assertEquals(listOf(120.0, 220.0), groupModifiers.single().modifiers.map { it.price })
        }
        with(products.byId("103")) {
            assertEquals(MeasureUnit.GRAM, measureUnit)
            assertEquals(listOf(200, 50, 100), listOf(minQuantity, quantityStep, quantityForPrice))
            // Leftovers keep the unit text from the data: empty for the gram product and pcs for
            // 104. Product 101 is expected at Double.MAX_VALUE.
            assertEquals(1500.0, storageLeftovers, 0.0)
            assertEquals("", storageLeftoversMeasureUnit)
        }
        assertEquals(24.0, products.byId("104").storageLeftovers, 0.0)
        assertEquals("pcs", products.byId("104").storageLeftoversMeasureUnit)
        assertEquals(Double.MAX_VALUE, products.byId("101").storageLeftovers, 0.0)
        assertFalse(products.byId("105").isVisible) // hidden product
        assertFalse(products.byId("106").isVisible) // its category is not shown on spot 1

        // Selecting the second point in the shared Constants is enough for the next getMenu to use
        // that spot. Product 106 becomes visible, 103 is hidden, and 101 costs 260 instead of 250.
        constants.selectedDeliveryTerminal = constants.activeDeliveryTerminals[1]
        val spot2 = all(await(repository.getMenu()))
        assertTrue(spot2.byId("106").isVisible)
        assertFalse(spot2.byId("103").isVisible)
        assertEquals(260.0, spot2.byId("101").productPrice, 0.0)
    }

    @Test
    fun productsComeWithPromotionsAndLeftovers() {
        // getProducts emits products one by one; toList gathers them into the Single that await
        // needs, six in all with no categories.
        val products = await(repository().getProducts().toList())
        assertEquals(6, products.size)
        assertTrue(products.byId("101").isDiscount)
        assertEquals(1500.0, products.byId("103").storageLeftovers, 0.0)
        assertFalse(products.byId("105").isVisible)
    }

    @Test
    fun productsOfAnUnknownCategoryAreHiddenInLost() {
        // Moving product 104 to category 9, which the data does not define, makes the menu end
        // with a category named Lost that holds it, hidden.
        val menu = await(repository { it.replace("\"menu_category_id\": \"3\"", "\"menu_category_id\": \"9\"") }.getMenu())
        val lost = menu.last()
        assertEquals("Lost", lost.name)
        assertEquals(listOf("104"), lost.products.map { it.id })
        assertFalse(lost.products[0].isVisible)
    }

    @Test
    fun logInFindsTheClientByPhone() {
        val repository = repository()
        // A phone written with a plus and spaces is expected to match the client stored as digits
        // only.
        assertTrue(await(repository.isUserExists("+380 50 123 45 67")))
        val user = await(repository.getUser("380501234567"))
        assertEquals(listOf("1", "Ivan", "Petrenko", "125.5"), listOf(user.id, user.firstName, user.lastName, user.bonus))
        assertEquals(3500.0, user.totalPayedSum, 0.0)
        assertEquals(5.0, user.discountPercent, 0.0)
        // Logging in is expected to set loyaltyTypePoster in the shared Constants from its default
        // of 2 to 1.
        assertEquals(1, constants.loyaltyTypePoster)
        assertFalse(user.isBonusReceived)

        assertFalse(await(repository.isUserExists("380000000000")))
        // getUser fails with UserNotFoundException for an unknown phone, while isUserExists just
        // answers false. The AssertionError is not caught, so a found user fails the test.
        try {
            await(repository.getUser("380000000000"))
            throw AssertionError("an unknown phone was found")
        } catch (expected: UserNotFoundException) {
        }
    }

    @Test
    fun logInKeepsTheReferralPhoneAndId() {
        val referrer = """{"client_id": "2", "firstname": "Olha", "lastname": "Bondar", "phone_number": "380671112233", "comment": "", "bonus": "0", "total_payed_sum": "0", "client_groups_discount": "0"}"""
        val repository = repository {
            // Rewrites the sample client's empty comment into a flag and a referral phone
            // separated by a semicolon, and puts the referrer in front of the existing clients.
            it.replace("\"comment\": \"\"", "\"comment\": \"true; 380671112233\"").replace("\"clients\": [", "\"clients\": [$referrer, ")
        }
        val user = await(repository.getUser("380501234567"))
        assertTrue(user.isBonusReceived)
        assertTrue(prefs.isFirstOrderCreated)
        assertEquals("380671112233", prefs.referralPhone)
        // The referral phone is expected at once, but the referrer's id only later, so the main
        // looper is run until it is set.
        waitFor { prefs.referralId != null }
        assertEquals("2", prefs.referralId)
    }

    @Test
    fun createAndUpdateAClientAndTheFirstOrderFlag() {
        val repository = repository()
        val user = user("380931112233").apply {
            firstName = "Olena"
            lastName = "Koval"
            email = "olena@example.com"
            dbo = "1995-03-05"
        }
        // The new client is expected at the end of the server's list, with the birthday passed
        // through as given and the city taken from the second argument.
        assertTrue(await(repository.createUser(user, "Lviv")))
        val created = stub!!.clients().last().asJsonObject
        assertEquals("380931112233", created["phone_number"].asString)
        assertEquals(listOf("Olena", "Koval", "Lviv", "1995-03-05", "1"),
            listOf("firstname", "lastname", "city", "birthday", "client_groups_id").map { created[it].asString })

        val stored = await(repository.getUser("380931112233"))
        stored.email = "koval@example.com"
        // Updating the client read back from the server sends the changed email and the new city.
        assertTrue(await(repository.updateUser(stored, "Kyiv")))
        val updated = stub!!.clients().last().asJsonObject
        assertEquals("koval@example.com", updated["email"].asString)
        assertEquals("Kyiv", updated["city"].asString)

        assertFalse(await(repository.isFirstOrderCreated("380931112233")))
        assertTrue(await(repository.setFirstOrderCreated("380931112233", true)))
        // Setting the flag is expected to write the comment as the text true.
        assertEquals("true", stub!!.clients().last().asJsonObject["comment"].asString)
        await(repository.getUser("380931112233")) // the flag is kept on the device at each log-in
        assertTrue(await(repository.isFirstOrderCreated("380931112233")))
        // For a phone with no client, the call answers false rather than failing.
        assertFalse(await(repository.setFirstOrderCreated("380000000000", true)))
    }

    @Test
    fun bonusesAndLoyaltyLevels() {
        val repository = repository()
        val user = await(repository.getUser("380501234567"))
        assertTrue(await(repository.refillUserBalance(user, 50.0)))
        // The balance of 125.5 plus 50 gives 175.5, which the server is expected to hold as 17550,
        // in hundredths.
        assertEquals("17550", stub!!.clients()[0].asJsonObject["bonus"].asString)
        // Levels are compared whole through BonusLevel's equals, so every field and the order must
        // match.
        assertEquals(
            listOf(BonusLevel("1", "Bronze", 0, 5, false, true), BonusLevel("2", "Silver", 5000, 10, true, false)),
            await(repository.getLoyaltyLevelsForUser("380501234567"))
        )
    }

    @Test
    fun reserveATable() {
        val repository = repository()
        // SimpleDateFormat uses the default time zone, and the reservation text below is expected
        // to show the same wall-clock time, with seconds added.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-06-01 19:00")!!.time
        // For two guests both tables are free; for three, only table 2.
        assertEquals(listOf("1", "2"), await(repository.getAvailableTables("1", 7200, 2, time)).map { it.id })
        assertEquals(listOf("2"), await(repository.getAvailableTables("1", 7200, 3, time)).map { it.id })
        assertTrue(await(repository.createReservation("1", "1", 7200, 2, time, user(), "")))
        val reservation = stub!!.reservations()[0].asJsonObject
        assertEquals(listOf("1", "2030-06-01 19:00:00", "380501234567", "Ivan"),
            listOf("table_id", "date_reservation", "phone", "first_name").map { reservation[it].asString })
        // After table 1 is booked for 7200 at that time, it is expected to be taken an hour later
        // and free again two hours later.
        assertEquals(listOf("2"), await(repository.getAvailableTables("1", 3600, 2, time + 3_600_000)).map { it.id })
        assertEquals(listOf("1", "2"), await(repository.getAvailableTables("1", 3600, 2, time + 7_200_000)).map { it.id })
    }

    /**
     * Builds a delivery order for 520 to the first point, paid in cash unless told otherwise, with
     * an optional discount as text.
     */
    private fun orderData(products: List<Product>, payMethod: PaymentMethods = PaymentMethods.CASH, discount: String? = null) = PostOrderData(
        user = user(),
        products = products,
        money = 520.0,
        payMethod = payMethod,
        payState = true,
        isDelivery = true,
        deliveryTerminal = constants.activeDeliveryTerminals[0],
        address = PostOrderToIiko.Address().apply {
            city = "Kyiv"; street = "Khreshchatyk"; home = "1"; entrance = "2"; floor = "3"; apartment = "12"
        },
        currency = "UAH",
        discountPercent = discount
    )

    @Test
    fun placeAnOrder() {
        val repository = repository()
        val menu = all(await(repository.getMenu()))
        val roll = menu.byId("101").apply {
            amount = 2
            // Two rolls with one of the first modifier, which the order carries as modification
            // 201.
            groupModifiers[0].modifiers[0].amount = 1
        }
        val cola = menu.byId("104").apply {
            // Cola gets its own promotion 10, which the order is expected to use instead of the
            // client's discount.
            amount = 1
            isDiscount = true
            promotionId = 10
            discountValue = 5.0
        }
        // Salmon counts 300 of its gram unit and, having no promotion, takes the client's 5 as its
        // promotion entry.
        val salmon = menu.byId("103").apply { amount = 300 }
        val response = await(repository.postOrder(orderData(listOf(roll, cola, salmon), discount = "5")))
        assertTrue(response.isSuccess)
        val order = stub!!.incomingOrders()[0].asJsonObject
        assertEquals(response.id, order["incoming_order_id"].asString)
        assertEquals(listOf("1", "Ivan", "Petrenko", "3", "1"),
            listOf("spot_id", "first_name", "last_name", "service_mode", "client_id").map { order[it].asString })
        val product = order["products"].asJsonArray[0].asJsonObject
        assertEquals("101", product["product_id"].asString)
        assertEquals("2", product["count"].asString)
        assertEquals(201, product["modification"].asJsonArray[0].asJsonObject["m"].asInt)
        // one entry a product: its own promotion, else the client's discount; grouped by id as text
        assertEquals(listOf("10" to "104", "5" to "103", "7" to "101"), order["promotion"].asJsonArray.map {
            it.asJsonObject["id"].asString to it.asJsonObject["involved_products"].asJsonArray[0].asJsonObject["id"].asString
        })
        // The address splits in two: city, street and house on the first line, then entrance,
        // floor and apartment with labels on the second.
        assertEquals("Kyiv, Khreshchatyk, 1", order["client_address"].asJsonObject["address1"].asString)
        assertEquals("Entrance: 2, Floor: 3, Apartment: 12", order["client_address"].asJsonObject["address2"].asString)
        // The order's 520 is expected as 52000, in hundredths.
        assertEquals(52000.0, order["payment"].asJsonObject["sum"].asDouble, 0.0)
    }

    @Test
    fun reserveServerBodyCarriesPosSystemPaymentSystemAndType() {
        val repository = repository()
        val roll = all(await(repository.getMenu())).byId("101").apply { amount = 1 }
        // Builds the order without sending it, so the server has no incoming orders.
        val order = await(repository.createOrderForReserveServer(orderData(listOf(roll), PaymentMethods.CARD)))
        assertEquals("101", (order as ResponsePostOrder).products[0].productId)
        assertEquals(0, stub!!.incomingOrders().size())

        // Assembles the body with fixed notification and bonus data, varying only the payment
        // method, card system and API settings.
        fun body(payment: PaymentMethods, cards: CardPaymentSystem?, api: ApiSettings = constants.apiSettings) = AddOrderBody.create(
            order, api, TelegramSettings("42", "bot"), "new order", cards, payment, "shop@example.com",
            IikoNotification(true, "all"), null, AddOrderBody.Bonuses(AddOrderBody.BonusesData("1", 0))
        )
        val card = body(PaymentMethods.CARD, constants.currentBrand.cardPaymentSystem)
        assertEquals(AddOrderBody.PosSystem.Poster("shifu", "shifu-token"), card.orderConfig.posSystem)
        // With a card system configured, a card order names that system and is paid online.
        assertEquals(AddOrderBody.PaymentSystem.WayForPay("shifu", "secret"), card.orderConfig.paymentSystem)
        assertEquals("online", card.paymentType)
        assertEquals("all", card.orderConfig.notifications!!.new)

        val liqPay = Gson().fromJson("""{"liqPay": {"privateKey": "p", "publicKey": "k"}}""", CardPaymentSystem::class.java)
        // A card system read from JSON with only the second key set is picked for a Google Pay
        // order.
        assertEquals(AddOrderBody.PaymentSystem.LiqPay("p", "k"), body(PaymentMethods.GOOGLE_PAY, liqPay).orderConfig.paymentSystem)

        val cash = body(PaymentMethods.CASH, constants.currentBrand.cardPaymentSystem)
        // Cash leaves the payment system null and the payment offline even when a card system is
        // set.
        assertNull(cash.orderConfig.paymentSystem)
        assertEquals("offline", cash.paymentType)

        val iiko = Gson().fromJson("""{"iikoTransport": {"domain": "https://iiko.example", "apiLogin": "login"}}""", ApiSettings::class.java)
        // The POS system follows the API settings: these name only the other POS, so that one is
        // chosen.
        assertEquals(AddOrderBody.PosSystem.IikoTransport("https://iiko.example", "login"), body(PaymentMethods.CASH, null, iiko).orderConfig.posSystem)
    }

    @Test
    fun orderHistoryHoldsTransactionsAndIncomingOrders() {
        val yesterday = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - 86_400_000))
        val repository = repository {
            // Moves the sample transaction to yesterday and adds a second sauce to the Soy sauce
            // entry, written with the &times count suffix.
            it.replace("2025-01-15", yesterday).replace("\"modificator_name\": \"Soy sauce\"", "\"modificator_name\": \"Soy sauce, Wasabi&times2\"")
        }
        // Puts the sample client's id into preferences before the order is placed and the history
        // is read.
        prefs.user = User().apply { id = "1" }
        val roll = all(await(repository.getMenu())).byId("101").apply { amount = 1 }
        await(repository.postOrder(orderData(listOf(roll))))

        val orders = await(repository.getMyOrders("380501234567"))
        // History lists the closed transaction first, then the order just posted, under the id the
        // server gave it.
        assertEquals(listOf("5001", stub!!.incomingOrders()[0].asJsonObject["incoming_order_id"].asString), orders.map { it.orderId })
        val closed = orders[0]
        assertEquals("CLOSED", closed.status)
        assertEquals(470.0, closed.price, 0.0)
        val sauces = closed.productList.byId("101").groupModifiers.single()
        assertEquals("11", sauces.modifierId)
        // Wasabi&times2 is expected to become modifier 202 with amount 2, next to 201 with amount
        // 1, in one group 11.
        assertEquals(listOf("201" to 1, "202" to 2), sauces.modifiers.map { it.modifierId to it.amount })
        assertEquals(listOf("302"), closed.productList.byId("102").groupModifiers.single().modifiers.map { it.modifierId })
        assertEquals("NEW", orders[1].status)
        assertEquals(250.0, orders[1].price, 0.0)
    }

    @Test
    fun brandAndCheckoutSettingsComeFromTheSettingsFile() {
        // No server is started here: the brand comes from the settings file loaded into Constants.
        val brand = constants.currentBrand
        assertEquals("Shifu", brand.name)
        assertEquals("shifu", brand.apiSettings.poster!!.account)
        assertEquals(true, brand.checkoutScreen.isCheckStreetRequired) // written as "checkStreet"
        // Gson is expected to fill isCheckStreetRequired from each of the three keys.
        for (key in listOf("isCheckStreetRequired", "checkStreet", "isCheckStreet")) {
            assertEquals(false, Gson().fromJson("""{"$key": false}""", CheckoutScreen::class.java).isCheckStreetRequired)
        }
    }
}
