/*
 * Activity-wide state shared by the fragments. Reading listCardParams before it is set throws.
 */
package com.sytatix.southkorea.viewmodel

import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import com.sytatix.southkorea.data.RemoteData

class SharedViewModel : ViewModel() {
    var remoteData = RemoteData()
    var listSpanCount = 1
    lateinit var listCardParams: ViewGroup.LayoutParams
}
