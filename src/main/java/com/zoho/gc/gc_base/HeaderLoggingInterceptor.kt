package com.zoho.gc.gc_base

import identity.RequestIdentity
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class HeaderLoggingInterceptor(
    private val clientBuilder: OkHttpClient.Builder,
    private val loggingInterceptor: HttpLoggingInterceptor
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val requestBuilder: Request.Builder = request.newBuilder()

        // Header values OkHttp rejects are skipped; the request goes on without them.
        try {
            // addHeader appends, so existing values stay alongside these; if one call throws,
            // headers added before it remain and later ones are dropped.
            requestBuilder.addHeader("user-agent", RequestIdentity.userAgent())
            requestBuilder.addHeader("referer", RequestIdentity.referer())
            requestBuilder.addHeader("X-ZOHO-SERVICE", "gc-android-sdk")
        } catch (e: IllegalArgumentException) {
        }

        // Only this rebuilt copy carries the added headers; the original request is unchanged.
        val builtHeaderRequest: Request = requestBuilder.build()
        if (Logger.isLogsEnabled) {
            // The logging interceptor logs this request as sent and passes it on down the chain.
            return loggingInterceptor.intercept(object : Interceptor.Chain by chain {
                override fun request(): Request = builtHeaderRequest
            })
        }
        return chain.proceed(builtHeaderRequest)
    }
}
