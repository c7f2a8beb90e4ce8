/*
 * Builds signed JSON request bodies for an API from an account's app key and secret. The companion
 * factories stamp the current time in seconds, then createRequestBodyWithSign collects app_key,
 * timestamp and, when given, serialized data into a flat string map. It passes that map to
 * generateSign, stores the result under "sign" and encodes the whole map as one JSON object.
 */
package com.zenreria.mf.bean

import com.zenreria.mf.utils.FzdUtil
import kotlinx.datetime.Clock
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

@Serializable
data class MFBaseRequestParam<T>(
    // Application identification
    @SerialName("app_key")
    var appKey: String? = null,
    // Digital signature ( obtained through corresponding algorithm generation )
    var sign: String? = null,
    // Data submission timestamp ( 10 digits, obtained by dividing the millisecond-level Unix timestamp by 1000 )
    var timestamp: Long? = null,
    // Business data
    @OptIn(ExperimentalSerializationApi::class)
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var data: T? = null
) {

    /**
     * Builds the JSON request body: app_key, timestamp and the serialized data
     * as string values, plus the sign computed over them.
     */
    fun <T> createRequestBodyWithSign(param: MFBaseRequestParam<T>, dataSerializer: KSerializer<T>? = null, appSecret: String): String {
        // Properties of the data that still hold their default values are left out of its encoded
        // string.
        val json = Json {
            encodeDefaults = false
        }
        val requestParams = mutableMapOf<String, String>()

        param.appKey?.let {
            requestParams["app_key"] = it
        }
        param.timestamp?.let {
            requestParams["timestamp"] = it.toString()
        }
        // Data is added only when both it and dataSerializer are non-null; otherwise it is absent
        // from both the sign input and the body.
        param.data?.let { value ->
            if (dataSerializer != null) {
                requestParams["data"] = json.encodeToString(dataSerializer, value)
            }
        }

        // The sign is computed before "sign" is put in the map, so it never covers itself.
        val sign = generateSign(requestParams, appSecret)
        requestParams["sign"] = sign

        // Every value is a string, so data is sent as a JSON string holding escaped JSON, not as a
        // nested object.
        return json.encodeToString(MapSerializer(String.serializer(), String.serializer()), requestParams)
    }

    /**
     * MD5 of all key/value pairs sorted by key (excluding "sign"),
     * concatenated and followed by the app secret.
     */
    fun generateSign(params: Map<String, String>, appSecret: String): String {
        // Sorting by key gives an order that does not depend on insertion, e.g. {timestamp=100,
        // app_key=k} yields "app_keyktimestamp100" before the secret is appended.
        val sortedParams = params.toList().sortedBy { it.first }
        val sb = StringBuilder()
        for ((key, value) in sortedParams) {
            if (key == "sign") continue
            sb.append(key)
            sb.append(value)
        }
        sb.append(appSecret)
        return FzdUtil.md5(sb.toString())
    }

    companion object {
        fun getSimpleRequestBody(mfAccount: MFAccount): String {
            // No data is set, so the sign covers only app_key and timestamp.
            val param = MFBaseRequestParam<Any>(
                appKey = mfAccount.appKey,
                timestamp = Clock.System.now().toEpochMilliseconds() / 1000
            )
            return param.createRequestBodyWithSign(param, appSecret = mfAccount.appSecret ?: "")
        }

        fun <T> getRequestBody(mfAccount: MFAccount, data: T, serializer: KSerializer<T>): String {
            val param = MFBaseRequestParam(
                appKey = mfAccount.appKey,
                timestamp = Clock.System.now().toEpochMilliseconds() / 1000,
                data = data
            )
            return param.createRequestBodyWithSign(param, serializer, appSecret = mfAccount.appSecret ?: "")
        }
    }
}
