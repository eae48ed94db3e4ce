/*
 * Shows the channel list from the activity-scoped view model, narrows it with a case-insensitive
 * name search, and routes a tapped channel to a player destination picked by its stream type. A
 * tap first tries to show a video interstitial and only then navigates. A banner ad is built in
 * onStart, retried every five seconds while loading fails, and torn down in onStop. On view
 * creation it also wires the share and options buttons, and may show an update prompt and a
 * one-time disclaimer.
 */
package com.sytatix.southkorea.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sytatix.southkorea.MainActivity
import com.sytatix.southkorea.R
import com.sytatix.southkorea.adapter.ListAdapter
import com.sytatix.southkorea.data.Channel
import com.sytatix.southkorea.databinding.FragmentHomeBinding
import com.sytatix.southkorea.viewmodel.SharedViewModel
import com.tapdaq.sdk.TMBannerAdView
import com.tapdaq.sdk.Tapdaq
import com.tapdaq.sdk.common.TMAdError
import com.tapdaq.sdk.common.TMBannerAdSizes
import com.tapdaq.sdk.listeners.TMAdListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    /**
     * Scoped to the activity, so its remoteData, listSpanCount and listCardParams are shared with
     * the activity's other fragments rather than rebuilt here.
     */
    private val sharedViewModel by activityViewModels<SharedViewModel>()

    private lateinit var listAdapter : ListAdapter
    lateinit var banner: TMBannerAdView
    /**
     * Only the latest retry job is kept; each failed load overwrites it, and onStop cancels
     * whichever is current.
     */
    private var bannerRetry: Job? = null

    /**
     * Assigned in onCreateView; every method below reads it, so none may run before the view
     * exists.
     */
    lateinit var layout: FragmentHomeBinding

    /**
     * Lives on the fragment instance, not the view, so the update dialog shows at most once even
     * when the view is recreated from the back stack.
     */
    private var isFirstNotification = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = FragmentHomeBinding.inflate(
            layoutInflater
        )

        return layout.root
    }

    /**
     * setupList must come first because the search watcher added by setupTopBar calls listAdapter,
     * a lateinit field.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupList()
        setupTopBar()
        notifyForUpdate()
        showDisclaimer()
    }

    override fun onStart() {
        super.onStart()
        setupBanner()
    }

    override fun onStop() {
        // Clearing the field fires onTextChanged with empty text, so the full channel list is back
        // when the fragment restarts.
        layout.homeSearchField.text?.clear()
        // The banner and its pending retry are dropped on every stop; onStart builds a new one.
        bannerRetry?.cancel()
        // Relies on onStart having assigned banner through setupBanner.
        banner.destroy(requireActivity())
        layout.bannerContainer.removeAllViews()
        super.onStop()
    }

    fun onItemClick(name: String, stream: String, streamType : String) {

        // Turns off clicks on every row currently attached, so a second tap cannot start another
        // ad or navigation while this one is pending. The ad callbacks below turn them back on.
        layout.homeList.children.forEach {
            it.isClickable = false
        }

        // With no video ready, the stream opens at once and rows stay unclickable.
        if (Tapdaq.getInstance().isVideoReady(requireActivity(), MainActivity.VIDEO_INTERSTITIAL_PLACEMENT)) {

            Tapdaq.getInstance().showVideo(requireActivity(), MainActivity.VIDEO_INTERSTITIAL_PLACEMENT, object :
                TMAdListener() {

                override fun didFailToDisplay(error: TMAdError?) {

                    // Runs in lifecycleScope on the main thread, so UI work is cancelled with the
                    // fragment's lifecycle. If the ad cannot display, clicks are restored and the
                    // stream opens anyway.
                    lifecycleScope.launch(Dispatchers.Main) {

                        delay(50)

                        layout.homeList.children.forEach {
                            it.isClickable = true
                        }

                        playStream(name, stream, streamType)
                    }
                }

                override fun didDisplay() {

                    // Showing the ad only restores clickability; navigation waits for didClose.
                    lifecycleScope.launch(Dispatchers.Main) {
                        layout.homeList.children.forEach {
                            it.isClickable = true
                        }
                    }
                }

                override fun didClose() {

                    lifecycleScope.launch(Dispatchers.Main) {

                        delay(50)

                        (requireActivity() as MainActivity).loadVideoInterstitial()

                        playStream(name, stream, streamType)
                    }
                }
            })
        }
        else {
            playStream(name, stream, streamType)
        }
    }

    internal fun playStream(name: String, stream: String, streamType : String) {

        // Matching is case-insensitive: "youtube" and "YouTube" both reach the YouTube player. Any
        // other value, including an empty string, goes to the HLS player with the channel name.
        when (streamType.uppercase()) {

            "YOUTUBE" -> {
                findNavController().navigate(HomeFragmentDirections.homeToYoutube(stream))
            }

            "LINK" -> {
                findNavController().navigate(HomeFragmentDirections.homeToRedirect(stream))
            }


            "DAILYMOTION" -> {
                findNavController().navigate(HomeFragmentDirections.homeToDailymotion(stream))
            }

            else -> {
                findNavController().navigate(HomeFragmentDirections.homeToHls(name,
                    stream
                ))
            }
        }
    }

    private fun setupList() {

        // A span count of 1 gives a single-column list; a value such as 3 gives a three-column
        // grid.
        layout.homeList.layoutManager =
            if (sharedViewModel.listSpanCount == 1) LinearLayoutManager(requireContext()) else GridLayoutManager(
                requireContext(),
                sharedViewModel.listSpanCount
            )

        // onItemClick is passed as the adapter's click callback.
        listAdapter = ListAdapter(
            requireContext(),
            sharedViewModel.remoteData.channels,
            sharedViewModel.listCardParams,
            ::onItemClick
        )

        layout.homeList.adapter = listAdapter
    }

    private fun setupTopBar() {

        layout.homeShareButton.setOnClickListener {
            shareApp()
        }

        layout.homeOptionsButton.setOnClickListener {

            // The menu is anchored to the options button that was tapped.
            val popupMenu = PopupMenu(requireContext(), it)
            popupMenu.inflate(R.menu.home_options_menu)
            popupMenu.setOnMenuItemClickListener { menuItem ->

                when (menuItem.itemId) {

                    R.id.about_option -> {
                        showInfo(R.string.about, sharedViewModel.remoteData.aboutUrl)
                    }
                    R.id.privacy_policy_option -> {
                        showInfo(R.string.privacy_policy, sharedViewModel.remoteData.privacyPolicyUrl)
                    }
                    R.id.rate_option -> {
                        rateApp()
                    }
                }
                // Returns true for every item, matched or not, so each click counts as handled.
                true
            }
            popupMenu.show()
        }

        layout.homeSearchField.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Each change filters the full remote list, not the previous result, so deleting
                // characters widens the matches. For example, "news" matches a channel named "KBS
                // News". An empty query restores the whole list and leaves newList unused.
                val newList = ArrayList<Channel>()

                if (s.toString().isEmpty())
                    listAdapter.updateList(sharedViewModel.remoteData.channels)
                else {
                    sharedViewModel.remoteData.channels.forEach { channel ->
                        if (channel.name.contains(s.toString(), true))
                            newList.add(channel)
                    }
                    listAdapter.updateList(newList)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    internal fun setupBanner() {

        banner = TMBannerAdView(requireActivity())

        banner.load(requireActivity(), MainActivity.BANNER_PLACEMENT, TMBannerAdSizes.STANDARD, object : TMAdListener() {

                override fun didLoad() {

                    lifecycleScope.launch(Dispatchers.Main) {

                        // The banner is added only once it loads, so the container stays empty
                        // until then.
                        layout.bannerContainer.addView(banner)
                    }
                }

                override fun didFailToLoad(error: TMAdError?) {

                    // The retry calls setupBanner again, which builds a fresh view, so loading
                    // repeats every five seconds until it succeeds or onStop cancels the job.
                    bannerRetry = lifecycleScope.launch(Dispatchers.Main) {

                        // Retry loading the banner after a pause
                        delay(5_000)

                        setupBanner()
                    }
                }
            })
    }

    private fun showInfo(titleId : Int, link : String) {

        // The title is resolved from the string resource, and the info destination receives that
        // text together with the link from remote data.
        val title = resources.getString(titleId)

        findNavController().navigate(HomeFragmentDirections.homeToInfo(title, link))
    }

    private fun shareApp() {
        val url = "https://play.google.com/store/apps/details?id=" + requireContext().packageName
        val baseIntent = Intent()
        baseIntent.action = Intent.ACTION_SEND
        baseIntent.putExtra(Intent.EXTRA_TEXT, url)
        baseIntent.type = "text/plain"
        // A chooser with no title lets the user pick any app that accepts plain-text shares of the
        // store link.
        startActivity(Intent.createChooser(baseIntent, null))
    }

    private fun rateApp() {

        showAppInStore()
    }

    private fun showAppInStore() {

        val packageName = requireContext().packageName
        // The market scheme opens the store app. If no activity handles it, the
        // ActivityNotFoundException falls through to the web listing for the same package.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    private fun notifyForUpdate() {

        // Installed version name compared with the latest published version
        if (isFirstNotification && requireContext().run { packageManager.getPackageInfo(packageName, 0) }
                .versionName.toFloat() < sharedViewModel.remoteData.appLatestVersion) {

            MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogStyle)
                .setMessage(R.string.update_dialog_message)
                .setPositiveButton(R.string.update_button) { _, _ ->
                    showAppInStore()
                }
                .setNegativeButton(R.string.cancel_button) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()

            // The flag is cleared as soon as the dialog is shown, whichever button is pressed
            // later.
            isFirstNotification = false
        }
    }

    private fun showDisclaimer() {

        // These are the activity's private preferences, so the flag is kept per activity, not
        // app-wide.
        val sharedPref = requireActivity().getPreferences(Context.MODE_PRIVATE)

        val key = "is_first_time"

        val isFirstTime = sharedPref.getBoolean(key, true)

        if (isFirstTime) {

            MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogStyle)
                .setTitle(R.string.disclaimer_dialog_title)
                .setMessage(R.string.disclaimer_dialog_message)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }.show()

            // The flag is written as soon as the dialog is shown, not when it is dismissed, so the
            // disclaimer appears once even if the user leaves without pressing OK. apply() stores
            // it asynchronously.
            sharedPref.edit().putBoolean(key, false).apply()
        }
    }
}
