/*
 * Shows a spinner while the remote JSON is fetched and parsed into the shared view model, retrying
 * five seconds after each IOException. It then works out the home list's column count and card
 * size and navigates to home. All of this runs in the view's lifecycle scope, so it stops if the
 * view is destroyed. listCardParams is lateinit and gets its value here.
 */
package com.sytatix.southkorea.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.sytatix.southkorea.R
import com.sytatix.southkorea.data.RemoteData
import com.sytatix.southkorea.viewmodel.SharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URL

class LoadingFragment : Fragment() {

    private val sharedViewModel by activityViewModels<SharedViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ProgressBar(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                try {
                    // The fetch and the parse run on the IO dispatcher, and the result is assigned
                    // back on the main thread.
                    sharedViewModel.remoteData = withContext(Dispatchers.IO) {
                        Gson().fromJson(URL(getString(R.string.remote_data_url)).readText(), RemoteData::class.java)
                    }
                    break
                } catch (e: IOException) {
                    Toast.makeText(requireContext(), R.string.loading_failed_toast_text,
                        Toast.LENGTH_SHORT).show()
                    delay(5_000)
                }
            }

            // One column for each full 300 dp of width; each card is a quarter of its column high.
            sharedViewModel.listSpanCount = maxOf(1, resources.configuration.screenWidthDp / 300)
            // For example, 960 dp gives 3 columns, and a 1080 px wide screen with 1 column gives
            // 1080 / 1 / 4 = 270 px cards. Integer division drops the remainders.
            sharedViewModel.listCardParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                resources.displayMetrics.widthPixels / sharedViewModel.listSpanCount / 4)

            findNavController().navigate(R.id.loading_to_home)
        }
    }
}
