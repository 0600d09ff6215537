/*
 * Parses the bundled settings into a Constants object at process start, stores it in the static
 * holder, and only then builds the dependency graph, which reads those settings.
 */
package com.galmevio.shifu

import android.app.Application
import com.galmevio.shifu.di.KodeinX
import com.galmevio.shifu.view.utils.constants.Constants
import com.google.gson.Gson

/** Loads the bundled settings file and builds the app's graph. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        val constants = assets.open(SETTINGS_FILE).reader().use { Gson().fromJson(it, Constants::class.java) }
        Constants.instance = constants
        KodeinX.init(this, constants)
    }

    companion object {
        const val SETTINGS_FILE = "settings.json"
    }
}
