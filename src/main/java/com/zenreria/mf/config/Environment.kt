/*
 * Lists the three build environments; MFConfig derives its debug and release flags from them.
 */
package com.zenreria.mf.config

enum class Environment {
    DEBUG, BETA, RELEASE
}
