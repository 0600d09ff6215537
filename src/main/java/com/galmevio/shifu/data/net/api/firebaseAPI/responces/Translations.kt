/*
 * Translated texts for Poster categories, products and modifications. Each group is a nullable map
 * from a string key to an entry whose texts are kept per language. Product entries add a
 * description and energy values, and the values stay strings.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class Translations {
    var poster: Poster? = null

    class Poster {
        var categories: Map<String, Item>? = null
        var products: Map<String, ProductItem>? = null
        var modifications: Map<String, Item>? = null
    }

    /** Texts by language code. */
    open class Item {
        var name: Map<String, String>? = null
    }

    class ProductItem : Item() {
        var description: Map<String, String>? = null
        var energyValues: EnergyValues? = null
    }

    class EnergyValues {
        var energyAmount: String? = null
        var fatAmount: String? = null
        var proteinsAmount: String? = null
        var carbohydratesAmount: String? = null
    }
}
