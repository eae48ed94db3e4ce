/*
 * Chooses a view from the current navigation destination. For YouTube and Dailymotion it is a
 * JavaScript-enabled WebView loading the embed page plus the stream id; otherwise it is a
 * VideoView playing the stream URI with the name over it. onStart and onStop ask the host to enter
 * and leave full screen and landscape, so the host must be a MainActivity.
 */
package com.sytatix.southkorea.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sytatix.southkorea.MainActivity
import com.sytatix.southkorea.R

/**
 * The YouTube, Dailymotion and HLS screens: the stream plays full screen in landscape while shown.
 */
class PlayerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val stream = requireArguments().getString("stream")

        // YouTube and Dailymotion streams are video ids, shown on their embed pages.
        val embedPage = when (findNavController().currentDestination?.id) {
            R.id.youtube_fragment -> "https://www.youtube.com/embed/"
            R.id.dailymotion_fragment -> "https://www.dailymotion.com/embed/video/"
            else -> return FrameLayout(requireContext()).apply {
                addView(VideoView(context).apply {
                    setVideoURI(Uri.parse(stream))
                    start()
                })
                // Added second, so within the FrameLayout the name is drawn over the video.
                addView(TextView(context).apply { text = requireArguments().getString("name") })
            }
        }
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            loadUrl(embedPage + stream)
        }
    }

    override fun onStart() {
        super.onStart()
        (requireActivity() as MainActivity).run {
            enableFullScreen()
            rotateLandscape()
        }
    }

    override fun onStop() {
        (requireActivity() as MainActivity).run {
            // These calls undo the ones in onStart, and they run before super.onStop, mirroring
            // onStart, which makes its calls after super.onStart.
            disableFullScreen()
            rotatePortrait()
        }
        super.onStop()
    }
}
