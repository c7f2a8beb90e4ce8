/*
 * Lists the order push channels, each pairing a display name with the numeric ID that MFConfig
 * searches for.
 */
package com.zenreria.mf.config

enum class OrderChannel(val channelName: String, val channelId: Int) {
    CHANNEL_1("官方推单", 1090),
    CHANNEL_2("活动推单", 1091),
    CHANNEL_3("PDD推单", 1109)
}
