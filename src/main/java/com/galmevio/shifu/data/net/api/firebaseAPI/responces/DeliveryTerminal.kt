/*
 * A delivery terminal. Because parentBrand is @Transient, Gson neither reads nor writes it.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class DeliveryTerminal {
    var id: String = ""
    var name: String = ""

    @Transient
    var parentBrand: Brand? = null
}
