/*
 * Shows the app name, centred, for one second and then navigates to loading.
 */
package com.sytatix.southkorea.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.sytatix.southkorea.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = TextView(requireContext()).apply {
        setText(R.string.app_name)
        gravity = Gravity.CENTER
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The coroutine is tied to the view's lifecycle. If the view is destroyed within the
        // second, the delay is cancelled and no navigation happens.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1000)
            findNavController().navigate(R.id.splash_to_loading)
        }
    }
}
