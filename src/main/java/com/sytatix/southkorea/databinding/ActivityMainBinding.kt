/*
 * Inflates activity_main with no parent and keeps its root. With no parent, the root's layout_
 * attributes are not applied.
 */
package com.sytatix.southkorea.databinding

import android.view.LayoutInflater
import android.view.View
import com.sytatix.southkorea.R

/**
 * View binding for activity_main.xml, written by hand in the shape the generator gives.
 */
class ActivityMainBinding(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
