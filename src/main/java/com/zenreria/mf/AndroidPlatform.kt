/*
 * Describes the running Android device, named by SDK level, e.g. "Android 34".
 */
package com.zenreria.mf

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
    override val type: PlatformType = PlatformType.Android
}
