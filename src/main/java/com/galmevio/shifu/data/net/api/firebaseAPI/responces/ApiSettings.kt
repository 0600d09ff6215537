/*
 * Per-service connection settings read from the settings file, each part null when absent. The
 * graph dereferences poster with !!, so every Poster call needs it.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class ApiSettings {
    var poster: PosterData? = null
    var iikoTransport: IikoTransport? = null

    class PosterData {
        var account: String = ""
        var token: String = ""
        /** Address of the Poster account, e.g. "https://account.joinposter.com". */
        var domain: String = ""
    }

    class IikoTransport {
        var domain: String = ""
        var apiLogin: String = ""
    }
}
