package com.quanevo.dominiclub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.quanevo.bfg.placeholder.App
import org.json.JSONObject

/**
 * The club's side of the game: its identity, the club config and user info from the club server,
 * the club's own Firebase app and the connectivity state.
 */
class Helper {
    class GameInfo(val m_gameId: String) {
        var m_invitedBy: String = ""
        val m_gameRes: GameRes = GameRes()
    }

    companion object staticFields {
        private const val FIREBASE_APP_NAME = "DominiClub"
        private val m_firebaseOptions = FirebaseOptions.Builder()
            .setApplicationId("1:000000000000:android:0000000000000000")
            .setApiKey("YOUR_DOMINICLUB_API_KEY")
            .setProjectId("dominiclub-placeholder")
            .build()

        // The application id, so the provider authority is "<application id>.DCContentProvider".
        val m_gameInfo: GameInfo by lazy { GameInfo(App.getApp().packageName) }

        private var m_isServiceDown = false
        private var m_clubConfig = JSONObject()
        private var m_userInfo = JSONObject()

        fun isInternetAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo?.isConnected == true && ConnectionChecker.isInternetAvailable()
        }

        fun isServiceDown(activity: Activity): Boolean {
            return m_isServiceDown
        }

        fun getRegistrationBonusInfo(): Any {
            return m_clubConfig.optInt(GameRes.TypeBonusServer.registrationBonus._field)
        }

        fun getInviteBonusInfo(): Any {
            return m_clubConfig.optInt(GameRes.TypeBonusServer.inviteBonus._field)
        }

        fun openUrl(activity: Activity, url: String) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Loads the club config, looks the user id up in the club providers, then loads the user's
         * info. A failed request marks the service down and loading goes on.
         */
        fun updateDominiClubInfo(activity: FragmentActivity, onComplete: () -> Unit) {
            ServerHelper.getRequest(activity, ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName, mapOf(), { data ->
                m_isServiceDown = false
                m_clubConfig = JSONObject(data)
                findUser(activity, onComplete)
            }, {
                m_isServiceDown = true
                findUser(activity, onComplete)
            })
        }

        private fun findUser(activity: FragmentActivity, onComplete: () -> Unit) {
            UserInfoHelper(activity) {
                if (!UserInfoHelper.isLoggedIn() || m_isServiceDown) {
                    onComplete()
                    return@UserInfoHelper
                }
                val params = mapOf(ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId())
                ServerHelper.getRequest(activity, ServerHelper.Func.GET_USER_INFO.funcName, params, { data ->
                    m_userInfo = JSONObject(data)
                    onComplete()
                }, {
                    m_isServiceDown = true
                    onComplete()
                })
            }
        }

        fun enableUserInput(activity: Activity, enable: Boolean) {
            if (enable)
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            else
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }

        fun getDominiClubFirebaseInstance(): FirebaseApp {
            val context = App.getApp()
            return FirebaseApp.getApps(context).firstOrNull { it.name == FIREBASE_APP_NAME }
                ?: FirebaseApp.initializeApp(context, m_firebaseOptions, FIREBASE_APP_NAME)
        }

        fun getDominiClubFirebaseAuthInstance(): FirebaseAuth {
            return FirebaseAuth.getInstance(getDominiClubFirebaseInstance())
        }

        fun onLogout() {
            m_userInfo = JSONObject()
        }

        /**
         * Posts the game's balance as the user's starting resources, with whoever invited the player.
         */
        fun sendLocalBallance(activity: Activity, gameInfo: GameInfo, onComplete: () -> Unit) {
            val params = mapOf(
                ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId(),
                "gameId" to gameInfo.m_gameId,
                "invitedBy" to gameInfo.m_invitedBy,
                "res" to gameInfo.m_gameRes.toJSON()
            )
            ServerHelper.postRequest(activity, ServerHelper.Func.SET_START_RES.funcName, params, {
                onComplete()
            }, {
                m_isServiceDown = true
                onComplete()
            })
        }

        fun runOnMainThread(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }
}
