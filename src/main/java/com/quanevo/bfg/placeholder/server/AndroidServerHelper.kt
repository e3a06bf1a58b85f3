/*
 * Sends HTTP GET requests through Volley for native code and reports each outcome back through
 * native callbacks. getRequest takes a URL and two callback addresses, builds a StringRequest
 * whose listeners call onRequestComplete or onRequestError with the matching address, and adds it
 * to the shared request queue.
 */
package com.quanevo.bfg.placeholder.server

import android.app.Activity
import android.net.Uri

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.quanevo.bfg.placeholder.App
import com.quanevo.dominiclub.ServerHelper

class AndroidServerHelper(activity: Activity) {

    companion object {
        /**
         * Volley's DefaultRetryPolicy takes the initial timeout in ms (0), the maximum number of
         * retries (1) and the backoff multiplier (1.0). A failed request is therefore sent once
         * more with the same timeout.
         */
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(0, 1, 1.0f)

        /**
         * methodName is appended as a new path segment, and each map entry is appended as an
         * encoded query parameter in the map's iteration order.
         */
        private fun constructUrl(url: String, methodName: String, parameters: Map<String, String>): String {
            val uriBuilder: Uri.Builder = Uri.parse(url).buildUpon()
            uriBuilder.appendPath(methodName)

            for ((key, value) in parameters) {
                uriBuilder.appendQueryParameter(key, value)
            }

            return uriBuilder.build().toString()
        }
        @JvmStatic
        fun getRequest(url: String, onSuccess: Long, onError: Long) {
            // One request queue, made on the first call, serves every call.
            val queue = ServerHelper.getRequestQueue(App.getApp())
            // a zero callback address means no native callback is wanted
            var callbackMessageId = ""
            // Each address is kept as a string so the listeners can test whether it is absent, and
            // a non-empty one is parsed back to the same Long. For example, onError = 0 leaves
            // errMessageId empty, so a failure is dropped silently.
            if (onSuccess != 0L)
                callbackMessageId = onSuccess.toString()
            var errMessageId = ""
            if (onError != 0L)
                errMessageId = onError.toString()
            val ret = StringRequest(Request.Method.GET, url,
                { response ->
                    if (callbackMessageId != "")
                        onRequestComplete(callbackMessageId.toLong(), response)
                },
                {
                    error ->
                    if (errMessageId != "")
                        // A null localizedMessage is passed on as an empty string.
                        onRequestError(errMessageId.toLong(), error.localizedMessage ?: "")
                }
            )
            ret.retryPolicy = m_retryPolicy
            queue.add(ret)
        }

        /**
         * Implemented in native code; callbackAddr is the nonzero value that getRequest received.
         */
        external fun onRequestError(callbackAddr: Long, localizedMessage: String)

        external fun onRequestComplete(callbackAddr: Long, response: String)
    }
}
