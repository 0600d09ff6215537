/*
 * A table offered for reservation, with its number, seat count and spot id.
 */
package com.galmevio.shifu.data.entities

data class Table(
    val id: String,
    val number: String,
    val seats: Int,
    val spotId: String
)
