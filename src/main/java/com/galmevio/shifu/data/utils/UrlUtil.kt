/*
 * Builds the full createClient address from the Poster domain. It throws when the Poster settings
 * are null.
 */
package com.galmevio.shifu.data.utils

import com.galmevio.shifu.view.utils.constants.Constants

object UrlUtil {
    fun posterPostUserUrl(): String = "${Constants.instance.apiSettings.poster!!.domain}/api/clients.createClient"
}
