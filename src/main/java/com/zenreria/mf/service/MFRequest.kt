/*
 * Wraps calls to a remote HTTP API as suspend functions on a singleton object: reading and setting
 * a goods management switch, fetching orders that need recharging, reporting an order, and
 * checking for updates. Each call builds a request body, sends it through the generated API, reads
 * the reply as text, logs it and decodes it with the shared Json settings. Any throwable in these
 * steps is logged and returned as null. The Ktorfit instance and API are created lazily, so the
 * base URL is read from MFConfig only on the first request.
 */
package com.zenreria.mf.service

import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import co.touchlab.kermit.platformLogWriter

import com.zenreria.mf.bean.MFAccount
import com.zenreria.mf.bean.MFBaseRequestParam
import com.zenreria.mf.bean.MFBaseResp
import com.zenreria.mf.bean.MFPushOrderData
import com.zenreria.mf.bean.MFPushOrderResp
import com.zenreria.mf.bean.MFReportOrderData
import com.zenreria.mf.bean.MFReportOrderResp
import com.zenreria.mf.bean.MFUpdateResp
import com.zenreria.mf.bean.SupplyGoodManageSwitch
import com.zenreria.mf.config.MFConfig
import com.zenreria.mf.utils.CommonUtil
import com.zenreria.mf.utils.UpdateCheck

import de.jensklingenberg.ktorfit.Ktorfit

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import io.ktor.client.statement.bodyAsText

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 请求接口
 */
@Suppress("unused")
object MFRequest {
    private const val TAG = "MFRequest"
    /**
     * All log lines from this object carry the TAG so they can be filtered together.
     */
    private val log = Logger(loggerConfigInit(platformLogWriter()), TAG)

    /**
     * One Json instance is used both by the client's content negotiation and by the manual
     * decoding below, so both follow the same rules; ignoreUnknownKeys lets replies carry extra
     * fields, and coerceInputValues substitutes defaults for nulls or unknown enum values where a
     * property has one.
     */
    private val jsonObj by lazy {
        Json {
            prettyPrint = true
            isLenient = true
            ignoreUnknownKeys = true
            coerceInputValues = true
        }
    }

    private val httpClient = HttpClient {
        //全局配置引擎的信息
        engine {
            // The proxy is applied only when debug is on, and only at the moment this client is
            // built during object initialisation.
            if(MFConfig.isDebug){
                proxy = CommonUtil.getProxyConfig()
            }
        }

        install(ContentNegotiation) {
            json(jsonObj)
        }

    }

    /**
     * Evaluated once on first use, so a URL changed later in MFConfig is not picked up.
     */
    private val baseUrl by lazy {
        MFConfig.getApiUrl()
    }

    private val ktorfit by lazy {
        Ktorfit.Builder()
            .httpClient(httpClient)
            .baseUrl(baseUrl)
            .build()
    }

    private val mfApi by lazy {
        ktorfit.createMFApi()
    }

    /**
     * 获取商品管理是否开启
     */
    suspend fun getSupplyGoodManageSwitch(mfAccount: MFAccount): Boolean? {
        return try {
            val body = MFBaseRequestParam.getSimpleRequestBody(mfAccount)
            val result = mfApi.getSupplyGoodManageSwitch(body)
            val resultBody = result.bodyAsText()
            log.d { "getSupplyGoodManageSwitch result: $resultBody" }
            // The body is parsed only if its text contains this success message; any other reply
            // returns null without decoding.
            val containsRsp = "请求成功"
            if (resultBody.contains(containsRsp)) {
                val respObj = jsonObj.decodeFromString(
                    MFBaseResp.serializer(SupplyGoodManageSwitch.serializer()),
                    resultBody
                )
                // Opened is tested before closed, so data flagged as both yields true; missing
                // data or neither flag yields null, the same value returned on failure.
                when{
                    respObj.data?.isOpened==true -> true
                    respObj.data?.isClosed==true -> false
                    else -> null
                }
            } else {
                null
            }
        } catch (th: Throwable) {
            log.e(th) { "getSupplyGoodManageSwitch error!!!" }
            null
        }
    }

    /**
     * 设置商品管理是否开启
     */
    suspend fun editSupplyGoodManageSwitch(
        mfAccount: MFAccount,
        open: Boolean
    ): MFBaseResp<List<Nothing>>? {
        return try {
            // Unlike the read call, the body here carries the requested state, so open is sent to
            // the server.
            val setData = SupplyGoodManageSwitch.getRequestBody(mfAccount, open)
            val result = mfApi.editSupplyGoodManageSwitch(setData)
            val resultBody = result.bodyAsText()
            log.d { "editSupplyGoodManageSwitch open:$open result: $resultBody" }
            // The data part is typed as List<Nothing>, so callers can use only the status fields
            // of the reply.
            jsonObj.decodeFromString<MFBaseResp<List<Nothing>>>(resultBody)
        } catch (th: Throwable) {
            log.e(th) { "editSupplyGoodManageSwitch error!!!" }
            null
        }
    }

    /**
     * 获取用户需要充值的订单
     */
    suspend fun getUserNeedRechargeOrders(
        mfAccount: MFAccount,
        channelId:Int,
        count:Int
    ): MFBaseResp<List<MFPushOrderResp>>? {
        return try{
            // The count is passed to the server as part of the body and is not checked against the
            // returned list size.
            val body = MFPushOrderData.getRequestBody(mfAccount, channelId, count)
            val result = mfApi.getUserNeedRechargeOrders(body)
            val resultBody = result.bodyAsText()
            log.d { "getUserNeedRechargeOrders channelId:$channelId count:$count result: $resultBody" }
            jsonObj.decodeFromString(MFBaseResp.serializer(ListSerializer(
                MFPushOrderResp.serializer())), resultBody)
        }catch (th:Throwable){
            log.e(th){ "getUserNeedRechargeOrders error!!!" }
            null
        }
    }

    /**
     * 提交订单信息
     */
    suspend fun reportOrder(
        mfAccount: MFAccount,
        orderData: MFReportOrderData
    ): MFBaseResp<MFReportOrderResp>? {
        return try{
            val body = MFReportOrderData.getRequestBody(mfAccount, orderData)
            val response = mfApi.reportOrder(body)
            val result = response.bodyAsText()
            log.d { "reportOrder mfAccount:$mfAccount orderData:$orderData response: $response" }
            jsonObj.decodeFromString(MFBaseResp.serializer(MFReportOrderResp.serializer()), result)
        }catch (th:Throwable){
            log.e(th){ "reportOrder mfAccount:$mfAccount orderData:$orderData error!!!" }
            null
        }
    }

    /**
     * 检查更新信息
     */
    suspend fun checkUpdateInfo(): MFUpdateResp?{
        return try{
            // This call sends no account body; the full update address comes from UpdateCheck and
            // is passed to the API method directly.
            val response = mfApi.checkUpdateInfo(UpdateCheck.getUpdateUrl())
            val result = response.bodyAsText()
            log.d { "checkUpdateInfo result:$result response: $response" }
            jsonObj.decodeFromString(MFUpdateResp.serializer(), result)
        }catch (th:Throwable){
            log.e(th){ "checkUpdateInfo error!!!" }
            null
        }
    }

}
