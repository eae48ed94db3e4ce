package com.sytatix.southkorea.data

/**
 * The remote data file, as read from the remote_data_url setting.
 */
data class RemoteData(
    val channels: List<Channel> = listOf(),
    val aboutUrl: String = "",
    val privacyPolicyUrl: String = "",
    val appLatestVersion: Float = 0f
)
