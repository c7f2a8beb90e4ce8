/*
 * Lets Ktorfit's class-provider lookup create the MFApi implementation from a Ktorfit instance.
 */
package com.zenreria.mf.service

public class _MFApiProvider : de.jensklingenberg.ktorfit.`internal`.ClassProvider<MFApi> {
   override  fun create(_ktorfit: de.jensklingenberg.ktorfit.Ktorfit): MFApi = _MFApiImpl(_ktorfit)
}
