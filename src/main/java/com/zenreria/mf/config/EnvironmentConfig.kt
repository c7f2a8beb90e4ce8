/*
 * Holds fixed version strings and the active environment, which is hard-coded to RELEASE.
 */
package com.zenreria.mf.config

object EnvironmentConfig {

    // 版本名称
    val versionName: String
        get() = "1.0.0"
    // 版本代码
    val version: String
        get() = "1.0.0"

    // 当前环境
    val environment: Environment
        get() = Environment.RELEASE
}
