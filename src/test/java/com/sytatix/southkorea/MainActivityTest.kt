package com.sytatix.southkorea

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.tapdaq.sdk.TMBannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private var server: HttpServer? = null
    private lateinit var activity: MainActivity

    // Serves stubs/remote_data.json where the remote_data_url setting points.
    private fun serveRemoteData() {
        server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            createContext("/remote_data.json") {
                val body = File("stubs/remote_data.json").readBytes()
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.use { out -> out.write(body) }
            }
            start()
        }
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun waitUntil(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private fun launch() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun destination() = activity.findNavController(R.id.fragment_container).currentDestination?.id

    private fun list() = activity.findViewById<RecyclerView>(R.id.home_list)

    private fun shownNames() = list().children.map { (it as TextView).text.toString() }.toList()

    private fun startOnHome() {
        if (server == null) serveRemoteData()
        launch()
        waitUntil { destination() == R.id.home_fragment && list().childCount > 0 }
    }

    private fun search(text: String) {
        activity.findViewById<EditText>(R.id.home_search_field).setText(text)
        idle()
    }

    private fun chooseOption(position: Int) {
        activity.findViewById<View>(R.id.home_options_button).performClick()
        (shadowOf(activity.application).latestPopupWindow.contentView as ListView).performItemClick(null, position, 0)
        idle()
    }

    private fun dialogMessages() = ShadowDialog.getShownDialogs().map {
        it.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun startsThroughSplashAndLoadingOnHomeWithChannelsAndBanner() {
        serveRemoteData()
        launch()
        assertEquals(R.id.splash_fragment, destination())
        waitUntil { destination() == R.id.loading_fragment }
        waitUntil { destination() == R.id.home_fragment && list().childCount > 0 }

        assertEquals(6, list().adapter!!.itemCount)
        assertEquals("KBS 1", shownNames()[0])
        assertTrue(list().layoutManager is LinearLayoutManager)
        assertTrue(activity.findViewById<ViewGroup>(R.id.banner_container).getChildAt(0) is TMBannerAdView)
    }

    @Test
    fun listIsAGridWhenWide() {
        RuntimeEnvironment.setQualifiers("w960dp")
        startOnHome()
        assertEquals(3, (list().layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndClearingRestoresTheList() {
        startOnHome()
        search("kb")
        assertEquals(listOf("KBS 1", "kbs2"), shownNames())
        search("")
        assertEquals(6, list().adapter!!.itemCount)
    }

    @Test
    fun disclaimerOnFirstLaunchOnlyAndUpdateDialogOncePerHome() {
        startOnHome()
        val update = activity.getString(R.string.update_dialog_message)
        assertEquals(listOf(update, activity.getString(R.string.disclaimer_dialog_message)), dialogMessages())
        ShadowDialog.reset()
        startOnHome()
        assertEquals(listOf(update), dialogMessages())
    }

    @Test
    fun shareStartsAChooserWithTheStoreUrl() {
        startOnHome()
        activity.findViewById<View>(R.id.home_share_button).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=com.sytatix.southkorea",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateOpensTheStoreAppElseTheStorePage() {
        startOnHome()
        chooseOption(2)
        assertEquals("market://details?id=com.sytatix.southkorea", shadowOf(activity).nextStartedActivity.dataString)

        val page = "https://play.google.com/store/apps/details?id=com.sytatix.southkorea"
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), ResolveInfo())
        shadowOf(activity.application).checkActivities(true)
        chooseOption(2)
        assertEquals(page, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backOnHomeExitsOnASecondPressWithinTwoSeconds() {
        startOnHome()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.tap_to_exit_toast_text), ShadowToast.getTextOfLatestToast())
        idle(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnSplashOrLoadingExits() {
        launch()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        launch()
        waitUntil { destination() == R.id.loading_fragment }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingShowsAToastAndRetriesUntilTheDataComes() {
        launch()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.loading_failed_toast_text), ShadowToast.getTextOfLatestToast())
        serveRemoteData()
        waitUntil { destination() == R.id.home_fragment }
    }
}
