package com.galmevio.shifu

import android.os.Looper
import com.galmevio.shifu.stubs.PosterStub
import com.galmevio.shifu.view.utils.constants.Constants
import io.reactivex.Single
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths

/** Starts the Poster replacement with the sample data (changed by edit) and points the settings at it. */
fun startPoster(edit: (String) -> String = { it }): PosterStub {
    val data = edit(String(Files.readAllBytes(Paths.get("stubs/poster-data.json"))))
    val stub = PosterStub(0, data.byteInputStream()).start()
    Constants.instance.apiSettings.poster!!.domain = stub.url()
    return stub
}

/** Runs the main looper until condition holds (10 s at most). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The value of single, or its error thrown. */
fun <T : Any> await(single: Single<T>): T {
    val observer = single.test()
    waitFor { observer.valueCount() + observer.errorCount() > 0 }
    observer.errors().firstOrNull()?.let { throw it }
    return observer.values()[0]
}
