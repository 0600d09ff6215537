package com.galmevio.shifu.data.utils

import java.util.concurrent.atomic.AtomicInteger

/** Counts the work in progress, so that a UI test can wait until the app is idle. */
object IdlingUtil {
    val counter = AtomicInteger()

    fun increase() {
        counter.incrementAndGet()
    }

    fun decrease() {
        counter.decrementAndGet()
    }
}
