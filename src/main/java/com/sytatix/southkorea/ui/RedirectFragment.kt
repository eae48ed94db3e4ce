/*
 * Starts an ACTION_VIEW intent for the stream URI as soon as the fragment is created, then
 * navigates up. The fragment has no view of its own.
 */
package com.sytatix.southkorea.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Opens a LINK stream outside the app and goes back up to home.
 */
class RedirectFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requireArguments().getString("stream"))))
        findNavController().navigateUp()
    }
}
