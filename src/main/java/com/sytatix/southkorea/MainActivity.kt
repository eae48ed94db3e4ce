/*
 * Hosts the app's navigation container, starts the Tapdaq ad SDK on creation, and exposes public
 * helpers for immersive full screen and orientation locking. When initialization succeeds it goes
 * straight on to loading a video interstitial. A failed load schedules another attempt on the
 * activity's lifecycle scope. Back presses are routed by the current navigation destination, and
 * leaving from home takes two presses within 2 seconds. The retry counter and the exit flag are
 * plain instance fields, so a recreated activity starts with them cleared.
 */
package com.sytatix.southkorea

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.sytatix.southkorea.databinding.ActivityMainBinding
import com.sytatix.southkorea.viewmodel.SharedViewModel
import com.tapdaq.sdk.Tapdaq
import com.tapdaq.sdk.common.TMAdError
import com.tapdaq.sdk.listeners.TMAdListener
import com.tapdaq.sdk.listeners.TMInitListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private val viewModel: SharedViewModel by viewModels()
    /**
     * Set by the first back press on the home destination and cleared 2 seconds later; a second
     * press while it is true finishes the activity.
     */
    private var backToLeave = false
    /**
     * With the check below, initialization runs at most four times: the first call plus three
     * retries (the count goes 0, 1, 2, 3, then stops).
     */
    private var adsInitializingRetryCount: Int = 0
    /**
     * Assigned in onCreate; calling the full screen helpers before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layout: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layout = ActivityMainBinding.inflate(layoutInflater)
        setContentView(layout.root)
        initializeAds()
    }

    private fun initializeAds() {
        Tapdaq.getInstance().initialize(
            this,
            APP_ID,
            CLIENT_KEY,
            Tapdaq.getInstance().config(),
            object : TMInitListener() {
                override fun didInitialise() {
                    // A video is requested only after the SDK reports successful initialization.
                    loadVideoInterstitial()
                }
                override fun didFailToInitialise(error: TMAdError) {
                    // Retry initialization up to three times
                    if (adsInitializingRetryCount < 3) {
                        adsInitializingRetryCount++
                        initializeAds()
                    }
                }
            }
        )
    }
    
    fun loadVideoInterstitial() {
        Tapdaq.getInstance().loadVideo(
            this,
            VIDEO_INTERSTITIAL_PLACEMENT,
            object : TMAdListener() {
                override fun didFailToLoad(error: TMAdError) {
                    // Try loading again after a delay
                    lifecycleScope.launch (Dispatchers.Main) {
                        // This keeps retrying every 7 seconds with no limit, but lifecycleScope
                        // cancels the pending coroutine when the activity is destroyed.
                        delay(7000)
                        loadVideoInterstitial()
                    }
                }
            }
        )
    }

    fun enableFullScreen() {
        // Lets the content draw behind the system bars instead of being padded by their insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, layout.root)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // Swiping reveals the bars temporarily, and they hide again without leaving full screen.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun disableFullScreen() {
        // Restores inset padding so content no longer sits under the shown bars.
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val controller = WindowInsetsControllerCompat(window, layout.root)
        controller.show(WindowInsetsCompat.Type.systemBars())
    }

    fun rotateLandscape() {
        // The guard skips a redundant assignment. LANDSCAPE follows the sensor, so either
        // landscape direction is allowed.
        if (requestedOrientation != LANDSCAPE ) {
            requestedOrientation = LANDSCAPE
        }
    }

    fun rotatePortrait() {
        if (requestedOrientation != PORTRAIT ) {
            requestedOrientation = PORTRAIT
        }
    }

    override fun onBackPressed() {
        // The lookup expects R.id.fragment_container in the inflated layout to host a navigation
        // graph.
        val navController = findNavController(R.id.fragment_container)
        // A null destination falls through to the else branch and navigates up.
        when (navController.currentDestination?.id) {
            R.id.home_fragment -> {
                if (backToLeave) {
                    finish()
                } else {
                    backToLeave = true
                    lifecycleScope.launch (Dispatchers.Main) {
                        delay(2000)
                        backToLeave = false
                    }
                    Toast.makeText(this,R.string.tap_to_exit_toast_text,
                        Toast.LENGTH_SHORT).show()
                }
            }
            // These screens close the app directly rather than returning to an earlier
            // destination.
            R.id.splash_fragment, R.id.loading_fragment -> {
                finish()
            }
            else -> { navController.navigateUp() }
        }
    }

    companion object {
        const val PORTRAIT = SCREEN_ORIENTATION_PORTRAIT
        const val LANDSCAPE = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        const val APP_ID = "YOUR_TAPDAQ_APP_ID"
        const val CLIENT_KEY = "YOUR_TAPDAQ_CLIENT_KEY"
        const val VIDEO_INTERSTITIAL_PLACEMENT = "on_play_interstitial"
        const val BANNER_PLACEMENT = "list_bottom_banner"
    }

}
