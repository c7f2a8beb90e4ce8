package com.zenreria.mf.service

/**
 * This is a shorthand for building MFApi on an existing Ktorfit instance.
 */
public fun de.jensklingenberg.ktorfit.Ktorfit.createMFApi(): MFApi = _MFApiImpl(this)
