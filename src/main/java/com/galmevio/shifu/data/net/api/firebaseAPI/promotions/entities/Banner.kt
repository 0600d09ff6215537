/*
 * A promotion banner with an availability flag and an ordering number.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities

class Banner {
    var isAvailable: Boolean = false
    var order: Int = 0
}
