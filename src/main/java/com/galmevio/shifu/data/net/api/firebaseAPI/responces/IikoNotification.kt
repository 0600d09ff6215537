/*
 * A notification switch, with a single type string kept beside it.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class IikoNotification(val isActive: Boolean, val allNotificationType: String)
