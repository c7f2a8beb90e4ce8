/*
 * Builds a request signature. Parameters are sorted by key and joined as key+value with no
 * separators, any "sign" entry is skipped, the secret is appended, and the whole string is
 * MD5-hashed to hex.
 */
package com.zenreria.mf.utils

import org.kotlincrypto.hash.md.MD5

object FzdUtil {
    fun generateSign(params: Map<String, String>, appSecret: String): String {
        val sortedParams = params.toList().sortedBy { it.first }
        val stringBuilder = StringBuilder()

        sortedParams.forEach { (key, value) ->
            if (key != "sign") { // 排除签名字段
                stringBuilder.append(key).append(value)
            }
        }

        stringBuilder.append(appSecret)
        return md5(stringBuilder.toString())
    }

    fun md5(str: String): String {
        val md = MD5()
        val bytes = md.digest(str.encodeToByteArray())
        return bytes.toHexString()
    }
}
