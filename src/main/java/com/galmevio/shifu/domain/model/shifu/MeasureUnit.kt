/*
 * Units a product can be measured in; Product.measureUnit holds one, or null.
 */
package com.galmevio.shifu.domain.model.shifu

enum class MeasureUnit {
    GRAM
}
