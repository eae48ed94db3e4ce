/*
 * Inflates fragment_home and looks up its search field, share and options buttons, channel list
 * and banner container. Each lookup runs once, at construction, so these fields always refer to
 * the views of that one inflation.
 */
package com.sytatix.southkorea.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.sytatix.southkorea.R

/**
 * View binding for fragment_home.xml, written by hand in the shape the generator gives.
 */
class FragmentHomeBinding(val root: View) {

    val homeSearchField: EditText = root.findViewById(R.id.home_search_field)
    val homeShareButton: ImageButton = root.findViewById(R.id.home_share_button)
    val homeOptionsButton: ImageButton = root.findViewById(R.id.home_options_button)
    val homeList: RecyclerView = root.findViewById(R.id.home_list)
    val bannerContainer: FrameLayout = root.findViewById(R.id.banner_container)

    companion object {
        // The parent is null, so the root's own layout_ attributes are dropped until a container
        // adds it.
        fun inflate(inflater: LayoutInflater) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, null, false))
    }
}
