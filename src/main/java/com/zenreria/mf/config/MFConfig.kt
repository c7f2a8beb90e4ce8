/*
 * Derives settings from the environment in EnvironmentConfig. The release flag chooses between
 * production and test base URLs, and order channels are looked up by ID. It also holds mutable
 * update-check data and fixed links. Each lookup takes an isRelease argument that defaults to the
 * current environment and can be overridden.
 */
package com.zenreria.mf.config

import com.zenreria.mf.bean.MFUpdateData

object MFConfig {

    val isDebug: Boolean
        get() = EnvironmentConfig.environment == Environment.DEBUG

    val isRelease: Boolean
        get() = EnvironmentConfig.environment == Environment.RELEASE

    /**
     * 按渠道ID查找推单渠道，找不到时返回 CHANNEL_1
     */
    fun getOrderChannel(channelId: Int, isRelease: Boolean = this.isRelease): OrderChannel {
        return if (isRelease) {
            // An ID that matches no entry, such as 0, leaves the filtered list empty, so
            // getOrElse(0) returns CHANNEL_1; an ID of 1091 returns CHANNEL_2.
            OrderChannel.entries.filter { it.channelId == channelId }.getOrElse(0) {
                OrderChannel.CHANNEL_1
            }
        } else {
            OrderChannel.entries.filter { it.channelId == channelId }.getOrElse(0) {
                OrderChannel.CHANNEL_1
            }
        }
    }


    /**
     * 接口地址：正式环境 / 开发环境
     */
    fun getApiUrl(isRelease: Boolean = this.isRelease): String {
        return if (isRelease) {
            "https://shop.api.example/"
        } else {
            "http://test.shop.api.example/"
        }
    }

    /**
     * 更新地址：正式环境 / 开发环境
     */
    fun getUpdateUrl(isRelease: Boolean = this.isRelease): String {
        return if (isRelease) {
            "https://update.example/"
        } else {
            "http://test.update.example/"
        }
    }

    /**
     * 检查更新参数
     */
    var checkUpdateData: MFUpdateData? = null

    val ORDER_CHANNEL_LIST = OrderChannel.entries

    val URL_USE_DIRECTIONS = "http://docs.example/user-guide"
}
