/*
 * Declares an HTTP client interface whose methods map to request routes: four POST calls send a
 * caller-built JSON string to routes under userapi/sgd/, and one GET fetches whatever address the
 * caller passes. Each returns the raw HttpResponse, so callers check status and read the body
 * themselves.
 */
package com.zenreria.mf.service

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Url
import io.ktor.client.statement.HttpResponse

interface MFApi {
    @Headers(JSON_CONTENT_TYPE)
    @POST("userapi/sgd/getSupplyGoodManageSwitch")
    suspend fun getSupplyGoodManageSwitch(@Body data: String): HttpResponse

    @Headers(JSON_CONTENT_TYPE)
    @POST("userapi/sgd/editSupplyGoodManageSwitch")
    suspend fun editSupplyGoodManageSwitch(@Body data: String): HttpResponse

    @Headers(JSON_CONTENT_TYPE)
    @POST("userapi/sgd/getUserNeedRechargeOrders")
    suspend fun getUserNeedRechargeOrders(@Body data: String): HttpResponse

    @Headers(JSON_CONTENT_TYPE)
    @POST("userapi/sgd/updateStatus")
    suspend fun reportOrder(@Body orderParam: String): HttpResponse

    @GET("")
    suspend fun checkUpdateInfo(@Url url:String): HttpResponse

    companion object {
        const val JSON_CONTENT_TYPE = "Content-Type: application/json"
    }
}
