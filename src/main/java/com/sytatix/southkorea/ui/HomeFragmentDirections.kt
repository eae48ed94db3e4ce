/*
 * Builds NavDirections for each action from home. Every argument is a string placed under the key
 * that the destination reads back.
 */
package com.sytatix.southkorea.ui

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.sytatix.southkorea.R

/**
 * The actions from home with their arguments, written by hand in the shape safe args gives.
 */
object HomeFragmentDirections {

    /**
     * getArguments builds a new Bundle from the captured pairs on each call. If a key repeats, the
     * last pair wins.
     */
    private fun directions(actionId: Int, vararg arguments: Pair<String, String>): NavDirections =
        object : NavDirections {
            override fun getActionId() = actionId
            override fun getArguments() = bundleOf(*arguments)
        }

    fun homeToYoutube(stream: String) = directions(R.id.home_to_youtube, "stream" to stream)

    fun homeToRedirect(stream: String) = directions(R.id.home_to_redirect, "stream" to stream)

    fun homeToDailymotion(stream: String) = directions(R.id.home_to_dailymotion, "stream" to stream)

    /**
     * HLS also passes the name, which the player shows over the video.
     */
    fun homeToHls(name: String, stream: String) =
        directions(R.id.home_to_hls, "name" to name, "stream" to stream)

    fun homeToInfo(title: String, link: String) =
        directions(R.id.home_to_info, "title" to title, "link" to link)
}
