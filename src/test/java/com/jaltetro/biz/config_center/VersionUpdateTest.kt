/*
 * Tests the client's two version-update calls against a local StandInServer with the LeavesPainted
 * activity started, checking the data given to the callback, the dialog shown, what its buttons
 * start, and the failures. latest writes the newest version and minimum into the server's data. v1
 * and v2 each start a check with a Recorder and wait on the main looper until it is done. click
 * presses a dialog button and runs what the button posts.
 */
package com.jaltetro.biz.config_center

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brinovel.LeavesPainted.LeavesPainted
import com.google.gson.JsonParseException
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import com.jaltetro.biz.config_center.exception.NoUpdateException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The app is 4.44.0 (manifest); the stand-in's latest version and minimum are set per test. */
@RunWith(RobolectricTestRunner::class)
class VersionUpdateTest {
    private lateinit var server: StandInServer
    private lateinit var game: LeavesPainted
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startStandIn()
        // The game activity is set up before any check. The forced-update test asserts that it is
        // finishing after the dialog's button is pressed.
        game = Robolectric.buildActivity(LeavesPainted::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Edits this app's version record in the server data in place, so the next request sees it. It
     * returns the record so a test can add further fields.
     */
    private fun latest(version: String, minVersion: String) =
        server.data.getAsJsonObject("config").getAsJsonObject("versions").getAsJsonObject("com.brinovel.LeavesPainted").apply {
            addProperty("version", version)
            addProperty("minVersion", minVersion)
        }

    private fun v1(showDialog: Boolean) =
        Recorder<VersionInfoBean>().also { JoJoConfigClient.getVersionUpdate(it, showDialog); awaitMain { it.done } }

    private fun v2(showDialog: Boolean) =
        Recorder<VersionInfoV2Bean>().also { JoJoConfigClient.getVersionUpdateV2(it, showDialog); awaitMain { it.done } }

    /**
     * Idles the main looper after the click so that work the button posts, such as starting an
     * activity, runs before the assertions.
     */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun v1UpdateOpensTheBrowserWhenNoStoreCan() {
        // 4.45.0 is newer than the installed 4.44.0, and the minimum 4.40.0 is not above it, so an
        // update is offered but not forced.
        latest("4.45.0", "4.40.0")
        val result = v1(true)
        assertEquals(listOf("start", "result"), result.events)
        assertFalse(result.data!!.isForceUpdate)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("版本更新", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("New leaves to paint", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertTrue(shadowOf(dialog).isCancelable)
        // Nothing is registered for the store intent in this test, so the positive button falls
        // back to viewing the download URL.
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://portal.example/LeavesPainted.apk", opened.dataString)
    }

    @Test
    fun v2UpdateOpensTheStore() {
        latest("4.45.0", "4.40.0")
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brinovel.LeavesPainted"))
        // Registers an activity for the market intent so the package manager resolves it. The
        // positive button then opens the store instead of the download URL.
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store.example"; name = "store.example.Details" }
        })
        val result = v2(true)
        assertEquals(listOf("start", "result"), result.events)
        assertEquals("4.45.0", result.data!!.version)
        assertFalse(result.data!!.isForceUpdate)
        click(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(store.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    @Config(shadows = [ShadowKilledProcess::class])
    fun forcedUpdateCannotBeCancelledAndEndsTheApp() {
        // The minimum 4.45.0 is above the installed 4.44.0, so both calls report a forced update.
        latest("4.46.0", "4.45.0")
        // With showDialog false the call gives only data, so the dialog checked below comes from
        // the v1 call.
        assertTrue(v2(false).data!!.isForceUpdate)
        assertTrue(v1(true).data!!.isForceUpdate)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        // ShadowKilledProcess throws from killProcess, so the negative click ends in
        // IllegalStateException. The download intent and the finishing activity asserted after it
        // show these steps ran before the kill.
        assertThrows(IllegalStateException::class.java) { click(dialog, DialogInterface.BUTTON_NEGATIVE) }
        assertEquals("https://portal.example/LeavesPainted.apk", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(game.isFinishing)
    }

    @Test
    fun noUpdateAndErrorsReachOnFail() {
        // A newest version equal to the installed one means no update. v1 fails with
        // NoUpdateException, and v2 fails with a message while showing no dialog even with
        // showDialog true.
        latest("4.44.0", "4.40.0")
        assertTrue(v1(false).error is NoUpdateException)
        val none = v2(true)
        assertEquals(listOf("start", "fail:没有更新信息"), none.events)
        assertEquals(null, ShadowDialog.getLatestDialog())
        // bad JSON: clearList is not a list
        latest("4.45.0", "4.40.0").addProperty("clearList", "all")
        assertTrue(v2(false).error is JsonParseException)
        // success flag false: the server knows no version for this app
        server.data.getAsJsonObject("config").getAsJsonObject("versions").remove("com.brinovel.LeavesPainted")
        assertEquals("fail:unknown config key: com.brinovel.LeavesPainted", v1(false).events[1])
    }
}
