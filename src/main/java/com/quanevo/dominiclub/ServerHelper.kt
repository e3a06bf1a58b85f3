/*
 * Sends GET and POST requests to named server functions through one lazily created Volley queue
 * and hands the response string or the VolleyError to the caller's callbacks. Each URL starts from
 * the base address, which comes from the system property dominiclub.serverUrl when it is set and
 * from the built-in constant otherwise, and gets the function name as a path segment. GET requests
 * also carry their parameters as query arguments. The nested enums hold function names, parameter
 * field names and event names as strings.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class ServerHelper {

    companion object staticFields {
        private const val m_serverUrl =
            "https://functions.example"

        /**
         * Initial timeout 0 ms, one retry and a backoff multiplier of 1.0, shared by every request
         * built here.
         */
        private val m_retryPolicy: RetryPolicy = DefaultRetryPolicy(0, 1, 1.0f)

        private fun constructUrl(funcName: String, params: Map<String, String>): String {
            // Uri.Builder percent-encodes the path segment and each query key and value, and
            // parameters follow the map's iteration order; e.g. funcName "getUserInfo" with {uid:
            // "a b"} becomes <base>/getUserInfo?uid=a%20b.
            val uriBuilder = Uri.parse(getServerUrl()).buildUpon()
            uriBuilder.appendPath(funcName)
            val paramsIterator = params.entries.iterator()
            while (paramsIterator.hasNext()) {
                val param = paramsIterator.next()
                uriBuilder.appendQueryParameter(param.key, param.value)
            }
            return uriBuilder.build().toString()
        }

        /**
         * Null until the first getRequestQueue call, which builds the queue from the application
         * context, so the queue holds no Activity.
         */
        private var m_requestQueue: RequestQueue? = null

        // The process's one request queue, also used by the game's server bridge.
        fun getRequestQueue(context: Context): RequestQueue =
            m_requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { m_requestQueue = it }

        private fun getServerUrl(): String {
            // Read on every URL build, so setting the property changes the target of later
            // requests without a restart.
            return System.getProperty("dominiclub.serverUrl", m_serverUrl)
        }

        fun getRequest(
            context: Context,
            funcName: String,
            params: Map<String, String>,
            onComplete: (data: String) -> Unit,
            onError: (err: VolleyError) -> Unit
        ) {
            val constructedUrl = constructUrl(funcName, params)
            // All calls share one request queue. Callbacks run on the main thread through
            // Volley's default delivery.
            val queue = getRequestQueue(context)

            // These listeners only forward to the callbacks and do no logging, unlike those in
            // postRequest.
            val responseStringRequest = StringRequest(
                Request.Method.GET,
                constructedUrl,
                { response -> onComplete(response) },
                { error: VolleyError -> onError(error) }
            )

            responseStringRequest.retryPolicy = m_retryPolicy

            queue.add(responseStringRequest)
        }

        fun postRequest(
            context: Context,
            funcName: String,
            params: Map<String, String>,
            onComplete: (data: String) -> Unit,
            onError: (err: VolleyError) -> Unit
        ) {
            // Built with an empty map, so the URL has no query arguments.
            val constructedUrl = constructUrl(funcName, mapOf())
            val queue = getRequestQueue(context)

            // Logs the full response body at debug level under the tag "Response" before calling
            // onComplete.
            val responseListener: Response.Listener<String> =
                Response.Listener<String> { response ->
                    Log.d("Response", response)
                    onComplete(response)
                }

            // Falls back to the text "Response error" when the error has no localized message.
            val errorListener =
                Response.ErrorListener { error: VolleyError ->
                    Log.d(
                        "Error.Response",
                        error.localizedMessage ?: "Response error"
                    )
                    onError(error)
                }

            // params are sent as the POST body instead of the query string
            val responseStringRequest = object : StringRequest(
                Request.Method.POST,
                constructedUrl,
                responseListener,
                errorListener
            ) {
                // Volley calls this while building the body and form-encodes the returned map.
                override fun getParams(): Map<String, String> {
                    return params
                }
            }

            responseStringRequest.retryPolicy = m_retryPolicy

            queue.add(responseStringRequest)
        }

    }

    enum class Func(val funcName: String) {
        GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
        GET_USER_INFO("getUserInfo"),
        SET_START_RES("setStartRes"),
        ADD_RES("addRes"),
        SUB_RES("subRes")
    }

    enum class EventParam(val fieldName: String) {
        USER_ID("uid"),
        UNUQIE_ID("unique_id")
    }

    enum class Events(val fieldName: String) {
        INVITE_FRIENDS("Invite_friends_new"),
        GET_COINS_FRIENDLINK("Get_coins_friendlink_new"),
        GET_COINS_INVITE("Get_coins_invite_new"),
        REGISTRATION_USER("Registration_user"),
        IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
        UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
        INSTALL_FRIENDLINK("Install_friendlink_new")
    }

}
