/*
 * Describes the running platform by display name and PlatformType category.
 */
package com.zenreria.mf

interface Platform {
    val name: String
    val type: PlatformType
}
