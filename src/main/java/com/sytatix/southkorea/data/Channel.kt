/*
 * Holds one channel: its shown name, stream and stream type.
 */
package com.sytatix.southkorea.data

data class Channel(val name: String, val stream: String, val streamType: String)
