/*
 * Facebook login that ends in a Firebase account. init registers one callback on the shared
 * LoginManager, and it must run before auth so the result has a handler. auth opens the browser
 * login asking for profile and email. On success a Graph "me" request fetches the user id, and
 * that id is turned into an email-style login for EmailAuthFirebaseActivity.processAuth. Cancel
 * and error only show a toast.
 */
package com.quanevo.dominiclub.auth

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.R
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookAuth {
    companion object {
        val TAG: String = javaClass.simpleName

        fun auth(_activity: AppCompatActivity) {
            // WEB_ONLY makes the login use the web dialog instead of an installed Facebook app.
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
            LoginManager.getInstance().logInWithReadPermissions(
                _activity,
                listOf("public_profile", "email")
            )
        }

        fun init(_callbackManager: CallbackManager) {
            // Results reach this callback only if the activity forwards its activity results to
            // the same CallbackManager.
            LoginManager.getInstance().registerCallback(_callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    val request = GraphRequest.newMeRequest(loginResult.accessToken
                    ) { json, graphResponse ->
                        val activity = DCActivity.sharedInstance() ?: return@newMeRequest

                        // A response without an "id" ends the flow silently. Neither onLogin nor
                        // signInFailed is called.
                        if (json!!.has("id")) {
                            val id = json.getString("id")+"@facebook.com"
                            EmailAuthFirebaseActivity.processAuth(activity, id, DCActivity.SIGN_IN_TYPE.FACEBOOK) { success, errMessage ->
                                if (success)
                                    activity.onLogin()
                                else
                                    activity.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK)
                            }
                        }
                    }
                    request.executeAsync()
                }
                override fun onCancel() {
                    Toast.makeText(DCActivity.sharedInstance(), R.string.facebook_login_canceled, Toast.LENGTH_SHORT).show()
                }

                override fun onError(exception: FacebookException) {
                    val activity = DCActivity.sharedInstance() ?: return
                    Toast.makeText(activity,
                        "${activity.getString(R.string.facebook_login_error)} ${exception.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            })
        }
    }
}
