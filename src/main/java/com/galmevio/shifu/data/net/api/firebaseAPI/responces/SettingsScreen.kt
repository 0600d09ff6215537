/*
 * A screen settings class that declares no fields or members at all.
 */
package com.galmevio.shifu.data.net.api.firebaseAPI.responces

class SettingsScreen
