/*
 * Android's getPlatform, returning a new AndroidPlatform on every call.
 */
package com.zenreria.mf

fun getPlatform(): Platform = AndroidPlatform()
