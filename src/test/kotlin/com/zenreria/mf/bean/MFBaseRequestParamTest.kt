/*
 * Checks how MFBaseRequestParam builds a signed request body. The test decodes the body back into
 * a string map and recomputes the sign with its own MD5 helper, which pins down both the JSON text
 * of data and the order in which pairs are signed.
 */
package com.zenreria.mf.bean

import java.security.MessageDigest
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class MFBaseRequestParamTest {
    /**
     * Lowercase hex with two digits per byte, the form the sign is compared in.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun body(json: String) = Json.decodeFromString<Map<String, String>>(json)

    @Test
    fun signsTheSortedPairsThenTheSecretWithDataAsJsonText() {
        val param = MFBaseRequestParam(appKey = "key", timestamp = 1700000000L, data = MFReportOrderData("7", "充值成功", 9))
        val body = body(param.createRequestBodyWithSign(param, MFReportOrderData.serializer(), "secret"))

        assertEquals("""{"user_order_id":"7","rsp_info":"充值成功","status":9}""", body["data"])
        // The keys are sorted as app_key, data, timestamp, each followed by its value, and the
        // secret is appended last.
        assertEquals(md5("app_keykeydata" + body["data"] + "timestamp1700000000secret"), body["sign"])
        // order of the map does not matter, and a sign already present is not signed
        assertEquals(md5("a1b2s"), param.generateSign(mapOf("sign" to "x", "b" to "2", "a" to "1"), "s"))
    }

    @Test
    fun leavesDataOutWithoutASerializer() {
        val param = MFBaseRequestParam(appKey = "key", timestamp = 5L, data = MFReportOrderData("7", "x", 8))
        val body = body(param.createRequestBodyWithSign(param, appSecret = "secret"))

        assertEquals(setOf("app_key", "timestamp", "sign"), body.keys)
        assertEquals(md5("app_keykeytimestamp5secret"), body["sign"])
    }
}
