/*
 * Stacks the title argument as a line of text above a WebView that loads the link argument, in one
 * vertical layout.
 */
package com.sytatix.southkorea.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class InfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(context).apply { text = requireArguments().getString("title") })
        addView(WebView(context).apply {
            // A plain WebViewClient keeps link clicks loading inside this WebView instead of
            // handing them to another app.
            webViewClient = WebViewClient()
            loadUrl(requireArguments().getString("link")!!)
        })
    }
}
