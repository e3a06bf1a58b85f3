/*
 * Checks against a local MockWebServer that HeaderLoggingInterceptor sends the RequestIdentity
 * user agent and referer and the service name on each request. It then checks that, with
 * Logger.isLogsEnabled on, the HttpLoggingInterceptor it is given records that service header.
 */
package com.zoho.gc.gc_base

import identity.RequestIdentity
import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeaderLoggingInterceptorTest {
    @Test
    fun requestCarriesTheThreeHeaders() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            // Port 0 lets the system pick a free loopback port; server.url builds each URL with
            // it.
            server.start(InetAddress.getLoopbackAddress(), 0)
            val builder = OkHttpClient.Builder()
            val client = builder.addInterceptor(HeaderLoggingInterceptor(builder, HttpLoggingInterceptor())).build()
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().close()
            val request = server.takeRequest()
            // getHeader matches names case-insensitively, so lowercase names find the headers
            // whatever case was sent.
            assertEquals(
                listOf(RequestIdentity.userAgent(), RequestIdentity.referer(), "gc-android-sdk"),
                listOf("user-agent", "referer", "X-ZOHO-SERVICE").map { request.getHeader(it) })

            val logged = ArrayList<String>()
            // At level HEADERS each header is logged as one "name: value" line, which the lambda
            // collects.
            val logging = HttpLoggingInterceptor { logged += it }.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            val logClient = OkHttpClient.Builder().let { it.addInterceptor(HeaderLoggingInterceptor(it, logging)).build() }
            server.enqueue(MockResponse())
            // The flag is shared across tests, so the finally turns it off even when the call
            // throws.
            Logger.isLogsEnabled = true
            try {
                logClient.newCall(Request.Builder().url(server.url("/")).build()).execute().close()
            } finally {
                Logger.isLogsEnabled = false
            }
            assertTrue(logged.contains("X-ZOHO-SERVICE: gc-android-sdk"))
        }
    }
}
