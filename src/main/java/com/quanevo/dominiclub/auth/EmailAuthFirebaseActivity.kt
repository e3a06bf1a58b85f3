/*
 * Email and password sign-in screen, plus shared helpers that the Google and Facebook flows also
 * use to log in to Firebase. The screen checks the typed email and password, then calls
 * createAccount and, whatever that returns, signIn. Because of this register-then-sign-in chain, a
 * new address gets an account and an existing one still logs in. Results go to the DCActivity
 * singleton through onLogin or signInFailed. processAuth runs the same chain for provider logins,
 * building the password with md5.
 */
package com.quanevo.dominiclub.auth

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R
import java.math.BigInteger
import java.security.MessageDigest

class EmailAuthFirebaseActivity : AppCompatActivity(), View.OnClickListener {
    private val TAG = "EmailAuthFirebaseActivity"

    /**
     * A password is accepted only with six or more characters. "abc12" fails and "abc123" passes.
     */
    private fun isValidPassword(password: String)
            = password.isNotEmpty() && password.count() > 5

    private fun signInInternal(email: String, password: String) {
        if (isValidEmail(email) == false) {
            val msg = getString(R.string.check_email)
            Log.d(TAG, msg)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            return
        }
        if (isValidPassword(password) == false) {
            val msg = getString(R.string.check_password)
            Log.d(TAG, msg)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            return
        }

        // The checkbox state is only sent as the consent flag to onRegistration. That happens only
        // when account creation succeeds.
        val receiveMsgCB = findViewById<CheckBox>(R.id.receiveMsgCheckBox)
        // The success flag is ignored on purpose. Creation fails for an address that already has
        // an account, and sign-in must still run.
        createAccount(this, email, password, DCActivity.SIGN_IN_TYPE.EMAIL, receiveMsgCB.isChecked) { success ->
            signIn(this, email, password) { result, errMessage ->
                if (result) {
                    DCActivity.sharedInstance()?.onLogin()
                    // The screen closes only on a successful login. On failure it stays open so
                    // the user can edit the fields.
                    this.finish()
                } else {
                    DCActivity.sharedInstance()?.signInFailed(DCActivity.SIGN_IN_TYPE.EMAIL, errMessage)
                }
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeEmailBtn -> this.finish()
            R.id.loginBtn -> {
                signInInternal(
                    findViewById<EditText>(R.id.textEmail).text.toString().trim(),
                    findViewById<EditText>(R.id.textPassword).text.toString().trim()
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mflags: Int = WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.setFlags(mflags, mflags)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.auth_with_email)
        findViewById<Button>(R.id.closeEmailBtn).setOnClickListener(this)
        findViewById<Button>(R.id.loginBtn).setOnClickListener(this)

        val password = findViewById<EditText>(R.id.textPassword)
        password.inputType = (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // The filter returns "" to drop the whole inserted chunk if any character is not a letter
        // or digit. It returns null to keep the input as typed. Pasting "ab-c" inserts nothing,
        // not "abc".
        password.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (Character.isLetterOrDigit(source[i]) == false)
                    return@InputFilter ""
            }
            return@InputFilter null
        })
    }

    companion object {
        private fun isValidEmail(email: String)
                = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        // The account password is derived from the login itself
        fun processAuth(_activity: AppCompatActivity, _login: String, _signInType: DCActivity.SIGN_IN_TYPE, _hasEmailConsent: Boolean = false, _onComplete: (success: Boolean, errMessage: String?) -> Unit) {
            // The loading state is turned on here but not turned off in this class.
            DCActivity.sharedInstance()?.startLoading(true)

            val password = md5(_login.reversed())
            createAccount(_activity, _login, password, _signInType, _hasEmailConsent) { success ->
                signIn(_activity, _login, password) { result, errMessage ->
                    _onComplete.invoke(result, errMessage)
                }
            }
        }

        fun createAccount(_activity: AppCompatActivity, _email: String, _password: String, _signInType: DCActivity.SIGN_IN_TYPE, _hasEmailConsent: Boolean, _onComplete: (success: Boolean) -> Unit) {
            // Both the create and sign-in listeners are bound to the given activity. Firebase
            // delivers their callbacks on the main thread.
            Helper.getDominiClubFirebaseAuthInstance().createUserWithEmailAndPassword(_email, _password)
                .addOnCompleteListener(_activity) { task ->
                    if (task.isSuccessful)
                        // The sign-in type is passed as its enum ordinal, so reordering
                        // SIGN_IN_TYPE changes the values reported.
                        DCActivity.sharedInstance()?.onRegistration(_signInType.ordinal, _hasEmailConsent)
                    _onComplete(task.isSuccessful)
                }
        }

        fun signIn(_activity: Activity, _email: String, _password: String, _onComplete: (success: Boolean, errMessage: String?) -> Unit) {
            // errMessage is null when the task succeeds. On failure it holds the exception's
            // localized text.
            Helper.getDominiClubFirebaseAuthInstance().signInWithEmailAndPassword(_email, _password).addOnCompleteListener(_activity) { task ->
                _onComplete(task.isSuccessful, task.exception?.localizedMessage)
            }
        }

        fun md5(_inputString: String): String {
            val md = MessageDigest.getInstance("MD5")
            // The signum 1 makes the digest read as positive. BigInteger drops leading zero bytes,
            // so a digest starting with 0x0a gives 31 hex digits, and padStart restores the 32nd
            // as a leading '0'.
            return BigInteger(1, md.digest(_inputString.toByteArray())).toString(16).padStart(32, '0')
        }
    }
}
