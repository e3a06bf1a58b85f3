/*
 * Google login that picks an on-device Google account and signs in to Firebase with its name. auth
 * launches the system account picker. processAuth must be called with the result of that picker.
 * It passes the chosen account name to EmailAuthFirebaseActivity.processAuth, which creates or
 * signs in the Firebase user. Every path ends in onLogin or signInFailed on the given DCActivity.
 */
package com.quanevo.dominiclub.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.google.android.gms.common.AccountPicker
import com.safedk.android.utils.Logger

class GoogleAuth {
    companion object {
        /**
         * Logs the call, then starts the intent for a result. A null intent is skipped without
         * starting anything.
         */
        fun safedk_AppCompatActivity_startActivityForResult(activity: AppCompatActivity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/appcompat/app/AppCompatActivity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }

        fun auth(_activity: AppCompatActivity) {
            val googlePickerIntent: Intent = AccountPicker.newChooseAccountIntent(AccountPicker.AccountChooserOptions.Builder()
                .setAllowableAccountsTypes(arrayListOf("com.google")).build())
            // The request code is the GOOGLE ordinal, so the activity's result handler can tell
            // this picker's result apart.
            safedk_AppCompatActivity_startActivityForResult(_activity, googlePickerIntent, DCActivity.SIGN_IN_TYPE.GOOGLE.ordinal)
        }

        /**
         * There are three failure paths: the picker was cancelled, the account name is missing, or
         * Firebase failed. Only a Firebase failure carries an error message.
         */
        fun processAuth(_activity: DCActivity, _resultCode: Int, _data: Intent?) {
            if (_resultCode == Activity.RESULT_OK) {
                val accountName = _data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                if (accountName != null)

                    // The account name, usually a Gmail address, becomes the Firebase login.
                    EmailAuthFirebaseActivity.processAuth(_activity, accountName, DCActivity.SIGN_IN_TYPE.GOOGLE) { result, errMessage->
                        if (result) {
                            _activity.onLogin()
                        } else {
                            _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, errMessage)
                        }
                    }
                else
                    _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
            } else
                _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
        }
    }
}
