/*
 * Implements MFApi by turning each call into a Ktor request that the Ktorfit converter helper runs
 * and returns typed as HttpResponse. The POST methods join the Ktorfit base URL with a fixed
 * route, send the given string unchanged as the body and add a JSON Content-Type header. The GET
 * method builds its address from its argument. The createMFApi extension and the provider class
 * both build this type from a Ktorfit instance.
 */
package com.zenreria.mf.service

import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

class _MFApiImpl(
   private val _ktorfit: de.jensklingenberg.ktorfit.Ktorfit,
) : MFApi {

   /**
    * All five methods share this one helper, which runs each request builder and converts the
    * result to the type named in typeData.
    */
   private val _helper: de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper =
      de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper(_ktorfit)

   override suspend fun getSupplyGoodManageSwitch(data: String): HttpResponse {
      // The trailing !! throws a NullPointerException if the helper yields null, so the caller
      // never receives a null response.
      return _helper.suspendRequest(
         typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.typeInfo<HttpResponse>(),
         ),
      ) {
         method = io.ktor.http.HttpMethod.parse("POST")
         url {
            // The base URL and the route are joined with no separator, so the base URL must end
            // with "/" for the route to become its own path segment.
            takeFrom("${this@_MFApiImpl._ktorfit.baseUrl}" + "userapi/sgd/getSupplyGoodManageSwitch")
         }
         // The string goes out exactly as given, so the caller must already have serialized it to
         // JSON.
         setBody(data)
         headers {
            append("Content-Type", "application/json")
         }
      }!!
   }

   override suspend fun editSupplyGoodManageSwitch(data: String): HttpResponse {
      return _helper.suspendRequest(
         typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.typeInfo<HttpResponse>(),
         ),
      ) {
         method = io.ktor.http.HttpMethod.parse("POST")
         url {
            // This uses the same base-URL joining as the other POST routes, so the trailing "/"
            // rule applies here too.
            takeFrom("${this@_MFApiImpl._ktorfit.baseUrl}" + "userapi/sgd/editSupplyGoodManageSwitch")
         }
         setBody(data)
         headers {
            append("Content-Type", "application/json")
         }
      }!!
   }

   override suspend fun getUserNeedRechargeOrders(data: String): HttpResponse {
      return _helper.suspendRequest(
         typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.typeInfo<HttpResponse>(),
         ),
      ) {
         method = io.ktor.http.HttpMethod.parse("POST")
         url {
            takeFrom("${this@_MFApiImpl._ktorfit.baseUrl}" + "userapi/sgd/getUserNeedRechargeOrders")
         }
         setBody(data)
         headers {
            append("Content-Type", "application/json")
         }
      }!!
   }

   /**
    * The interface names this call reportOrder, but it posts to the updateStatus route.
    */
   override suspend fun reportOrder(orderParam: String): HttpResponse {
      return _helper.suspendRequest(
         typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.typeInfo<HttpResponse>(),
         ),
      ) {
         method = io.ktor.http.HttpMethod.parse("POST")
         url {
            takeFrom("${this@_MFApiImpl._ktorfit.baseUrl}" + "userapi/sgd/updateStatus")
         }
         setBody(orderParam)
         headers {
            append("Content-Type", "application/json")
         }
      }!!
   }

   override suspend fun checkUpdateInfo(url: String): HttpResponse {
      return _helper.suspendRequest(
         typeData = de.jensklingenberg.ktorfit.converter.TypeData.createTypeData(
            typeInfo = io.ktor.util.reflect.typeInfo<HttpResponse>(),
         ),
      ) {
         // Unlike the POST calls, this request sets no body and no Content-Type header.
         method = io.ktor.http.HttpMethod.parse("GET")
         url {
            // Absolute URLs are used as they are; relative ones get the base URL prepended
            val baseUrl = "${this@_MFApiImpl._ktorfit.baseUrl}".takeIf {
               // This is a plain prefix test, so "http" and "https" addresses skip the base URL,
               // while "info.json" becomes the base URL followed by "info.json".
               !url.startsWith("http")
            } ?: ""
            takeFrom(baseUrl + url)
         }
      }!!
   }
}

/**
 * Extension entry point that wraps the receiving Ktorfit instance in a new _MFApiImpl.
 */
public fun de.jensklingenberg.ktorfit.Ktorfit.createMFApi(): MFApi = _MFApiImpl(this)
