package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class ProductsFilters {
    var filters: List<Filter>? = null

    /** An ingredient filter: its name by language and the products that hold it. */
    class Filter {
        var name: Map<String, String> = mapOf()
        var productsIds: List<String> = listOf()
    }
}
