package com.galmevio.shifu.extensions

import com.google.android.material.textfield.TextInputLayout

object TextInputLayoutExtensions {
    /** Marks the field as required with a star after its hint. */
    fun markRequired(layout: TextInputLayout) {
        layout.hint = "${layout.hint ?: ""} *"
    }
}
