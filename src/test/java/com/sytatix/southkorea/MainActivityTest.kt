/*
 * Drives MainActivity under Robolectric against a local HTTP server on port 8080. It checks the
 * path through splash and loading to home, then what home, the players, the info screen and back
 * presses do. The helpers work through the main looper: idle advances its clock, waitUntil polls
 * while advancing it, and startOnHome launches and waits for a filled list. Each test gets a fresh
 * server and stops it afterwards; launch sets activity, so the helpers need it called first.
 */
package com.sytatix.southkorea

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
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
import org.junit.Before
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

    private lateinit var server: HttpServer
    private lateinit var activity: MainActivity

    // Serves stubs/remote_data.json where the remote_data_url setting points.
    @Before
    fun serveRemoteData() {
        // Binding the fixed port throws if it is already taken. A backlog of 0 asks for the system
        // default.
        server = HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            createContext("/remote_data.json") {
                // The file is read on each request, relative to the working directory, so its
                // current contents are what gets served.
                val body = File("stubs/remote_data.json").readBytes()
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.use { out -> out.write(body) }
            }
            start()
        }
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * idleFor runs the tasks that fall due within the span and moves the looper clock forward.
     * This is what lets coroutine delays on the main dispatcher fire.
     */
    private fun idle(millis: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs up to 1000 rounds of a 100 ms looper step plus 10 ms of real sleep, which gives the IO
     * thread and the server time to work. The closing assert fails with "timed out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { activity = it.get() }

    private fun destination() = activity.findNavController(R.id.fragment_container).currentDestination?.id

    private fun list() = activity.findViewById<RecyclerView>(R.id.home_list)

    /**
     * A missing list counts as zero rows, so home counts only once at least one row is laid out.
     */
    private fun onHome() = destination() == R.id.home_fragment && (list()?.childCount ?: 0) > 0

    private fun startOnHome() {
        launch()
        waitUntil { onHome() }
    }

    private fun search(text: String) {
        activity.findViewById<EditText>(R.id.home_search_field).setText(text)
        idle()
    }

    /**
     * Picks a row of the latest popup by position. The tests use 0 for about, 1 for privacy policy
     * and 2 for rate.
     */
    private fun chooseOption(position: Int) {
        activity.findViewById<View>(R.id.home_options_button).performClick()
        (shadowOf(activity.application).latestPopupWindow.contentView as ListView).performItemClick(null, position, 0)
        idle()
    }

    private fun shownScreen() = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        as NavHostFragment).childFragmentManager.primaryNavigationFragment!!.requireView()

    private fun tap(name: String) {
        search(name)
        list().getChildAt(0).performClick()
    }

    private fun dialogMessages() = ShadowDialog.getShownDialogs().map {
        it.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun startsThroughSplashAndLoadingOnHomeWithChannelsAndBanner() {
        launch()
        assertEquals(R.id.splash_fragment, destination())
        waitUntil { onHome() }

        // The served file gives six channels, and the banner view must be the container's first
        // child.
        assertEquals(6, list().adapter!!.itemCount)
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
    fun bannerRetryPendingWhenHomeStopsIsDropped() {
        // TMBannerAdView fails every load while failLoads is set. After a stop, a restart and 5 s
        // of idling with loads working again, the container must hold exactly one banner.
        TMBannerAdView.failLoads = true
        val controller = launch()
        waitUntil { onHome() }
        TMBannerAdView.failLoads = false
        controller.pause().stop().start().resume()
        idle(5_000)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.banner_container).childCount)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndClearingRestoresTheList() {
        startOnHome()
        // "kb" matches two names in any case, kbs2 among them. Empty text brings all six back.
        search("kb")
        assertEquals(2, list().adapter!!.itemCount)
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
        ShadowDialog.reset()
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.1"
        startOnHome()
        assertTrue(dialogMessages().isEmpty())
    }

    @Test
    fun shareStartsAChooserWithTheStoreUrl() {
        startOnHome()
        activity.findViewById<View>(R.id.home_share_button).performClick()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateOpensTheStoreAppElseTheStorePage() {
        startOnHome()
        // Without checkActivities, Robolectric starts any intent, so the market link is the one
        // taken.
        chooseOption(2)
        assertEquals("market://details?id=com.sytatix.southkorea", shadowOf(activity).nextStartedActivity.dataString)

        // Now only the web page resolves, and checkActivities makes starting an unresolved intent
        // throw, so rate ends on the store page.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), ResolveInfo())
        shadowOf(activity.application).checkActivities(true)
        chooseOption(2)
        assertEquals(STORE_PAGE, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun backOnHomeExitsOnASecondPressWithinTwoSeconds() {
        startOnHome()
        // The first press only warns. 2.1 s later the window has passed, so the next press warns
        // again and the press straight after it finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.tap_to_exit_toast_text), ShadowToast.getTextOfLatestToast())
        idle(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnSplashExits() {
        launch()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingShowsAToastAndRetriesUntilTheDataComes() {
        // With no server, every fetch fails. The new server on the same port is picked up by the
        // next retry, whose 5 s delay the idling in waitUntil runs through.
        server.stop(0)
        launch()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.loading_failed_toast_text), ShadowToast.getTextOfLatestToast())
        serveRemoteData()
        waitUntil { destination() == R.id.home_fragment }
    }

    @Test
    fun tapShowsTheInterstitialThenPlaysEachStreamTypeFullScreenUntilBack() {
        startOnHome()
        val players = listOf(
            Triple("YTN", R.id.youtube_fragment, "https://www.youtube.com/embed/ytn-video-id"),
            Triple("MBC", R.id.dailymotion_fragment, "https://www.dailymotion.com/embed/video/mbc-video-id"),
            Triple("kbs2", R.id.hls_fragment, "http://localhost:8080/kbs2.m3u8"))
        for ((name, screen, stream) in players) {
            tap(name)
            // The tapped row stays unclickable until the posted work runs. idle(0) runs what is
            // due without moving the clock.
            assertFalse(list().getChildAt(0).isClickable)
            idle(0)
            assertTrue(list().getChildAt(0).isClickable)
            waitUntil { destination() == screen }
            val view = shownScreen()
            // Embed streams show as a WebView loading the page plus the id. HLS shows as a layout
            // with the VideoView first and the name second.
            if (view is WebView) {
                assertEquals(stream, shadowOf(view).lastLoadedUrl)
            } else {
                view as ViewGroup
                assertEquals(stream, shadowOf(view.getChildAt(0) as VideoView).videoURIString)
                assertEquals(name, (view.getChildAt(1) as TextView).text)
            }
            // Requested through the player's onStart; after back, its onStop has asked for
            // portrait.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
            activity.onBackPressed()
            waitUntil { onHome() }
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        }
        // Only the two start-up dialogs, update and disclaimer, were shown during this test.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun linkOpensOutsideTheAppAndReturnsHome() {
        startOnHome()
        tap("SBS")
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.example.com/sbs", link.action to link.dataString)
        assertEquals(R.id.home_fragment, destination())
    }

    @Test
    fun aboutAndPrivacyPolicyOpenTheInfoScreen() {
        startOnHome()
        val pages = listOf(R.string.about to "https://www.example.com/about",
            R.string.privacy_policy to "https://www.example.com/privacy")
        // Each info screen has its title text first and the page loaded in its WebView second.
        pages.forEachIndexed { option, (title, link) ->
            chooseOption(option)
            waitUntil { destination() == R.id.info_fragment }
            val view = shownScreen() as ViewGroup
            assertEquals(activity.getString(title), (view.getChildAt(0) as TextView).text)
            assertEquals(link, shadowOf(view.getChildAt(1) as WebView).lastLoadedUrl)
            activity.onBackPressed()
            waitUntil { onHome() }
        }
    }

    companion object {
        const val STORE_PAGE = "https://play.google.com/store/apps/details?id=com.sytatix.southkorea"
    }
}
