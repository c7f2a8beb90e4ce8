/*
 * Platform categories, each with a fixed integer code from 1 to 4.
 */
package com.zenreria.mf

enum class PlatformType(val type: Int){
    Android(1),
    IOS(2),
    WEB(3),
    PC(4)
}
