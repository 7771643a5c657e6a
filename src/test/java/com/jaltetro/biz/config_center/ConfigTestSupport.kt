package com.jaltetro.biz.config_center

import android.os.Looper
import com.google.gson.JsonElement
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

/** Starts the stand-in server on the build's data and sets up the config client as the game does. */
internal fun startStandIn(): StandInServer {
    JoJoConfigClient.init("standin-app", "standin-secret16", false)
    return StandInServer.start(File("stubs/server/data.json"), File("target/standin-store"))
}

/** Runs the main looper until [done] holds (the callbacks arrive there). */
internal fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Records each callback with the thread it came on; ends with "result" or "fail". */
internal class Recorder<T> : JoJoConfigClient.OnConfigCallback<T> {
    val events = mutableListOf<String>()
    var data: T? = null
    var error: Throwable? = null
    val done get() = data != null || error != null || events.contains("result")

    private fun add(name: String) {
        events += name + if (Looper.myLooper() == Looper.getMainLooper()) "" else "@off-main"
    }

    override fun onStart() = add("start")
    override fun onResult(data: T?) { this.data = data; add("result") }
    override fun onFail(msg: String?, e: Throwable) { error = e; add("fail:$msg") }
}

internal fun JsonElement.at(vararg path: String): JsonElement =
    path.fold(this) { e, key -> e.asJsonObject[key] }
