/*
 * Names the three screens App switches between; LoginScreen is the start.
 */
package com.zenreria.mf

enum class MFScreen{
    LoginScreen,
    OrderMainScreen,
    SettingScreen
}
