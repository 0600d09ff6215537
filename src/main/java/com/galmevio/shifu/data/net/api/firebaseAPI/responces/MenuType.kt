/*
 * A menu type, identified by its id and shown by its name.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class MenuType {
    var id: String = ""
    var name: String = ""
}
