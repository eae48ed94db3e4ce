/*
 * Parsed remote settings; each field has an empty or zero default.
 */
package com.sytatix.southkorea.data

data class RemoteData(
    val channels: List<Channel> = listOf(),
    val aboutUrl: String = "",
    val privacyPolicyUrl: String = "",
    val appLatestVersion: Float = 0f
)
