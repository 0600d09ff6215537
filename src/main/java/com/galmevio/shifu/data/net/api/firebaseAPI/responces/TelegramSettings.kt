/*
 * An id and token pair for Telegram settings, both of them nullable.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class TelegramSettings(val id: String?, val token: String?)
