/*
 * Reads Firebase Remote Config values and reports each key that starts with AB_TEST_ to analytics.
 * initClass sets a zero fetch interval, logs the installation token and loads defaults from
 * abtests_defaults, then calls fetchAndActivate. When that task finishes it sends one
 * AB_TEST_VALUE event per prefixed key and then calls onComplete. getValue reads the config that
 * is active when it is called, so it may not show fetched values until activation completes.
 */
package com.quanevo.abtests

import android.app.Activity
import android.util.Log
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig
import org.json.JSONObject

class abtestsClass
{

    companion  object staticFields {

        @JvmStatic
        fun getValue(_key:String): String
        {
            return Firebase.remoteConfig.getString(_key)
        }

        /**
         * Inside the companion, this is the companion object, so the tag is its simple name,
         * staticFields, not abtestsClass.
         */
        val TAG = this::class.simpleName.toString()
        private val m_abTestsPrefix = "AB_TEST_"
        private val m_abTestValueEvent = "AB_TEST_VALUE"

        private fun configureSettings(builder: FirebaseRemoteConfigSettings.Builder){
            // Zero means fetchAndActivate does not reuse a recent cached fetch because of an
            // interval.
            builder.minimumFetchIntervalInSeconds = 0
        }
        private fun logInstallationToken(task: Task<InstallationTokenResult?>) {
            if (task.isSuccessful) {

                Log.d("Installations", "Firebase Android installation token: " + (task.getResult()?.token))
            } else {
                Log.e("Installations", "Unable to get installation token")
            }
        }
        private fun sendABTestValues(_activity: Activity) {

            // Only keys with the AB_TEST_ prefix are reported, and an empty set sends no events.
            var keysSet: Set<String> = Firebase.remoteConfig.getKeysByPrefix(m_abTestsPrefix)

            for(key: String in keysSet)
            {
                // Each key becomes its own event whose JSON has one field, e.g.
                // {"AB_TEST_color":"blue"}.
                var paramsMap = mapOf<String, Any>(key to getValue(key))

                var jsonStr = JSONObject(paramsMap).toString()

                EventInterpreter.sendAnalyticsJson(_activity, m_abTestValueEvent, jsonStr)
            }

        }
        // Applies the settings and the remote config defaults, then fetches and activates, reports the
        // AB_TEST_ values and runs onComplete either way
        fun initClass(_activity: Activity, onComplete: () -> Unit){
            Firebase.remoteConfig.setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().also(::configureSettings).build())
            // The token is only logged, and false asks for the current token without forcing a
            // refresh.
            FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(::logInstallationToken)
            Firebase.remoteConfig.setDefaultsAsync(R.xml.abtests_defaults)

            // This listener runs on success and failure alike, so values are reported either way.
            Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener {
                    Log.d(TAG, "remoteConfig activated")
                    val updatedStr = if (it.isSuccessful) "remoteConfig fetch complete" else "remoteConfig fetch failed"
                    Log.d(TAG, updatedStr)

                    sendABTestValues(_activity)
                    // onComplete runs after the events are sent, so it can read getValue straight
                    // away.
                    onComplete()
                }
        }

    }
}
