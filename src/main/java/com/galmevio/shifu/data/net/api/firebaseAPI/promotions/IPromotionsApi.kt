/*
 * Supplies promotion banners as one asynchronous list, which the graph answers from the current
 * brand's settings.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.promotions

import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import io.reactivex.Single

interface IPromotionsApi {
    fun getBanners(): Single<List<Banner>>
}
