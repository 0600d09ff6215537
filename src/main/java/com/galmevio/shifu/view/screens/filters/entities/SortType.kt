/*
 * Lists the three orderings a menu sort can take, the default included.
 */
package com.galmevio.shifu.view.screens.filters.entities

enum class SortType {
    DEFAULT,
    ASCENDING,
    DESCENDING
}
