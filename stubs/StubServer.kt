/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the shop API
 * (https://shop.api.example/, MFConfig.getApiUrl) and the update server
 * (https://update.example/api/yqb/upgrade?id=26, UpdateCheck.getUpdateUrl). Written from what the
 * app sends and reads (MFApi, MFRequest and the bean classes), it keeps its accounts, orders and
 * update entry in memory, loaded from stubs/data.json. No code change points the app at it: the
 * JVM flags in the pom (stub.jvm.args) map both host names to this machine (stubs/hosts) and
 * trust the certificate that the build makes for them.
 */
package stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import javax.net.ssl.SSLContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object StubServer {
    @Serializable
    class Account(
        @SerialName("app_key") val appKey: String,
        @SerialName("app_secret") val appSecret: String,
        val username: String,
        /** 1 open, 2 closed: the push switch of getSupplyGoodManageSwitch */
        var status: Int
    )

    @Serializable
    class Order(
        @SerialName("user_order_id") val userOrderId: String,
        @SerialName("vender_id") val venderId: Int,
        val target: String,
        val amount: String,
        @SerialName("operator_id") val operatorId: String,
        @SerialName("prov_code") val provCode: String,
        @SerialName("goods_id") val goodsId: Int,
        @SerialName("goods_name") val goodsName: String,
        var owner: String? = null,
        var handedOut: Long = 0,
        var status: Int? = null,
        var rspInfo: String? = null
    )

    @Serializable
    class Data(val accounts: List<Account>, val orders: List<Order>, var update: JsonObject)

    private val json = Json { ignoreUnknownKeys = true }
    lateinit var data: Data
        private set
    /** false: the shop API closes each connection without a reply, as a server that is down */
    var answering = true
    private var started = false

    /** Starts both servers, as one HTTPS server on this machine's loopback address, once per JVM, with fresh data. */
    @Synchronized
    fun start() {
        reset()
        if (started) return
        started = true
        val loopback = InetAddress.getLoopbackAddress()
        HttpsServer.create(InetSocketAddress(loopback, 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
            createContext("/") {
                // the raw target: a path that starts with "//" would read as a host name in URI.path
                val path = it.requestURI.toString().substringBefore('?')
                if (answering) reply(it, shop(path, it.requestBody.readBytes().decodeToString())) else it.close()
            }
            createContext("/api/yqb/upgrade") { reply(it, data.update) }
            start()
        }
    }

    /** Reloads accounts, orders and the update entry from stubs/data.json. */
    @Synchronized
    fun reset() {
        data = json.decodeFromString(File("stubs/data.json").readText())
        answering = true
    }

    /** Sets the version that the update server offers. */
    fun setUpdateVersion(version: String) {
        val entry = data.update["data"]!!.jsonObject
        data.update = JsonObject(data.update + ("data" to JsonObject(entry + ("version" to Json.parseToJsonElement("\"$version\"")))))
    }

    private fun reply(exchange: HttpExchange, body: JsonElement) {
        val bytes = body.toString().encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The shop API: every call is a signed JSON map of strings (app_key, timestamp, data, sign). */
    @Synchronized
    private fun shop(path: String, body: String): JsonElement {
        val params = runCatching { json.decodeFromString<Map<String, String>>(body) }.getOrNull()
            ?: return answer(1000, "参数错误")
        val account = data.accounts.find { it.appKey == params["app_key"] } ?: return answer(1001, "app_key不存在")
        if (params["sign"] != sign(params, account.appSecret)) return answer(1002, "签名错误")
        val business = params["data"]?.let { json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
        val now = System.currentTimeMillis() / 1000
        return when (path) {
            "/userapi/sgd/getSupplyGoodManageSwitch" -> answer(0, "请求成功", buildJsonObject { put("status", account.status) })
            "/userapi/sgd/editSupplyGoodManageSwitch" -> {
                val status = business["status"]?.jsonPrimitive?.intOrNull
                if (status != 1 && status != 2) return answer(1003, "status参数错误")
                account.status = status
                answer(0, "请求成功", JsonArray(emptyList()))
            }
            "/userapi/sgd/getUserNeedRechargeOrders" -> {
                val venderId = business["vender_id"]?.jsonPrimitive?.intOrNull
                val count = business["count"]?.jsonPrimitive?.intOrNull ?: 1
                val orders = data.orders.filter { it.owner == null && it.venderId == venderId }.take(count)
                orders.forEach { it.owner = account.appKey; it.handedOut = now }
                answer(0, if (orders.isEmpty()) "暂无可充值订单" else "获取到${orders.size}个订单", JsonArray(orders.map { order ->
                    buildJsonObject {
                        put("user_order_id", order.userOrderId)
                        put("vender_id", order.venderId)
                        put("target", order.target)
                        put("datas", buildJsonObject {
                            put("amount", order.amount)
                            put("operator_id", order.operatorId)
                            put("prov_code", order.provCode)
                        })
                        put("goods_id", order.goodsId)
                        put("goods_name", order.goodsName)
                        put("timestamp", now)
                    }
                }))
            }
            "/userapi/sgd/updateStatus" -> {
                val order = data.orders.find {
                    it.userOrderId == business["user_order_id"]?.jsonPrimitive?.content && it.owner == account.appKey
                } ?: return answer(1004, "订单不存在")
                val status = business["status"]?.jsonPrimitive?.int
                if (status != 8 && status != 9) return answer(1003, "status参数错误")
                order.status = status
                order.rspInfo = business["rsp_info"]?.jsonPrimitive?.content
                answer(0, "上报完成", buildJsonObject {
                    put("status", status)
                    put("rsp_info", order.rspInfo)
                    put("rsp_time", now)
                    put("user_order_id", order.userOrderId.toLong())
                    put("status_name", if (status == 9) "充值成功" else "充值失败")
                    put("username", account.username)
                    put("create_time", order.handedOut)
                })
            }
            else -> answer(404, "接口不存在")
        }
    }

    private fun answer(code: Int, message: String, data: JsonElement = JsonNull): JsonObject {
        val time = System.currentTimeMillis() / 1000.0
        return buildJsonObject {
            put("code", code)
            put("data", data)
            put("message", message)
            put("stime", time)
            put("etime", time)
        }
    }

    /** Lowercase hex MD5 of the pairs sorted by key (key then value, sign left out), then the secret. */
    private fun sign(params: Map<String, String>, secret: String): String {
        val text = params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("") { it.key + it.value } + secret
        return MessageDigest.getInstance("MD5").digest(text.encodeToByteArray()).joinToString("") { "%02x".format(it) }
    }
}
