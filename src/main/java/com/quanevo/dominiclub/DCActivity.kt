/*
 * Runs the club screen. It shows either the sign-in options or the invite information for a
 * signed-in user, starts Email, Facebook and Google sign-in, and reports results to native code
 * through external functions. onCreate sets up a fullscreen landscape window, shows the progress
 * bar and fetches club info, and then builds the GUI in the fetch callback. The sign-in helpers
 * reach this activity and call onLogin, onRegistration or signInFailed. Every startLoading(true)
 * is followed by a startLoading(false) that turns input and the spinner back on. setupGui runs
 * again on resume, after login and after logout.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import com.quanevo.dominiclub.auth.FacebookAuth
import com.quanevo.dominiclub.auth.GoogleAuth
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject

class DCActivity : AppCompatActivity(), View.OnClickListener {
    private val TAG = this::class.simpleName
    /**
     * Shared with FacebookAuth.init in onCreate; onActivityResult passes it every activity result.
     */
    private var m_facebookCallbackManager = CallbackManager.Factory.create()
    /**
     * Ordinals are used as activity request codes: EMAIL is 1 and GOOGLE is 3.
     */
    enum class SIGN_IN_TYPE {
        APPLE,
        EMAIL,
        FACEBOOK,
        GOOGLE
    }

    companion object {
        /**
         * Set in onCreate so that other classes can reach the current screen; it keeps the most
         * recently created instance.
         */
        var mInstance: DCActivity? = null
        fun sharedInstance(): DCActivity? {
            return mInstance
        }
    }

    /**
     * These are implemented in native code. _signInType is passed through from onRegistration
     * unchanged.
     */
    private external fun onRegistrationCallback(_signInType: Int, _hasEmailConsent: Boolean)
    private external fun onLoginCallback()
    private external fun onDominiClubClosedCallback()
    external fun isCheatsOn(): Boolean

    /**
     * Called only while logged out: when the service is down, the email login button is hidden and
     * the status message is shown instead.
     */
    private fun checkServiceAvailable() {
        val loginViewElements = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
        val statusMessageElement = findViewById<TextView>(R.id.statusMessage)
        if (Helper.isServiceDown(this)) {
            loginViewElements.visibility = View.GONE
            statusMessageElement.visibility = View.VISIBLE
        } else {
            loginViewElements.visibility = View.VISIBLE
            statusMessageElement.visibility = View.GONE
        }
    }

    /**
     * Sets texts and visibilities from the current login state. It can run before club info has
     * loaded, because onResume calls it too.
     */
    private fun setupGui() {
        findViewById<Button>(R.id.closeBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.logoutDebug).setOnClickListener(this)

        val privacyPoliciyTV = findViewById<TextView>(R.id.privacyPoliciyTV)
            privacyPoliciyTV.setOnClickListener(this)
        val loginBtnWithEmail = findViewById<RelativeLayout>(R.id.loginBtnWithEmail)
            loginBtnWithEmail.setOnClickListener(this)
        val loginWithFacebookContainer = findViewById<RelativeLayout>(R.id.loginWithFacebookContainer)
            loginWithFacebookContainer.setOnClickListener(this)
        val loginWithGoogleContainer = findViewById<RelativeLayout>(R.id.loginWithGoogleContainer)
            loginWithGoogleContainer.setOnClickListener(this)
        val isLoggedIn = UserInfoHelper.isLoggedIn()
        val connectionsTitleElement = findViewById<TextView>(R.id.connections_title)
        val connectionsBullet1Element = findViewById<TextView>(R.id.pos1TV)
        val connectionsBullet2Element = findViewById<TextView>(R.id.pos2TV)
        val connectionsBullet3Element = findViewById<TextView>(R.id.pos3TV)
        val logoutDebugElement = findViewById<TextView>(R.id.logoutDebug)
            privacyPoliciyTV.text = getText(R.string.privacy_policy)

            val yourIdTV = findViewById<TextView>(R.id.yourIdTV)
        if(!isLoggedIn){
            findViewById<LinearLayout>(R.id.features_block).visibility = View.VISIBLE
            findViewById<TextView>(R.id.connections_subtitle).visibility = View.VISIBLE
            connectionsTitleElement.setText(R.string.token_dominiclub_connections)
            val regBonus = Helper.getRegistrationBonusInfo()
            var connectionsTextPattern = resources.getString(R.string.token_get_coins_for_registration)
            // Replaces the %coins% placeholder with the bonus, so a bonus of 50 turns "get
            // %coins%" into "get 50".
            connectionsBullet1Element.text =
                connectionsTextPattern.replace("%coins%", regBonus.toString(), false)
            connectionsBullet2Element.setText(R.string.token_use_coins_and_crystals)
            connectionsBullet3Element.setText(R.string.token_available_on_any_device)
            logoutDebugElement.visibility = View.GONE
            var yourIdTextPattern = resources.getString(R.string.congrats_on_registration)
            yourIdTV.text = yourIdTextPattern.replace("%coins%",regBonus.toString(),false)
            // The congratulation text is prepared here, but it stays hidden until the signed-in
            // branch shows it.
            yourIdTV.visibility = View.GONE
            loginBtnWithEmail.visibility = View.VISIBLE
            loginWithFacebookContainer.visibility = View.VISIBLE
            loginWithGoogleContainer.visibility = View.VISIBLE
            checkServiceAvailable()
        } else {
            findViewById<LinearLayout>(R.id.features_block).visibility = View.GONE
            findViewById<TextView>(R.id.connections_subtitle).visibility = View.GONE
            connectionsTitleElement.setText(R.string.token_dominiclub)
            val inviteBonus = Helper.getInviteBonusInfo()
            var connectionsTextPattern = resources.getString(R.string.token_get_friend_for_game)
            connectionsBullet1Element.text = connectionsTextPattern.replace("%coins%",inviteBonus.toString(),false)
            connectionsTextPattern = resources.getString(R.string.token_friend_get_coins)
            // The second bullet always shows the literal 15, not the invite bonus.
            connectionsBullet2Element.text = connectionsTextPattern.replace("%coins%","15",false)
            connectionsBullet3Element.setText(R.string.token_more_friend_more_coins)
            // When isCheatsOn is false, this branch leaves the debug logout link's visibility as
            // it was.
            if (isCheatsOn()) {
                logoutDebugElement.visibility = View.VISIBLE
            }
            yourIdTV.visibility = View.VISIBLE
            loginBtnWithEmail.visibility = View.GONE
            loginWithFacebookContainer.visibility = View.GONE
            loginWithGoogleContainer.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> {
                // Native code is told the club screen closed before the activity finishes.
                onDominiClubClosedCallback()
                finish()
            }

            R.id.logoutDebug -> {
                logout()
            }

            R.id.privacyPoliciyTV -> {
                val url = this.getString(R.string.token_privacy_url)
                Helper.openUrl(this, url)
            }
            R.id.loginBtnWithEmail -> {
                // The result comes back with request code 1. onActivityResult handles only the
                // GOOGLE code, so an email result reaches only the Facebook manager and the
                // warning log.
                startActivityForResult(
                    Intent(this, EmailAuthFirebaseActivity::class.java),
                    SIGN_IN_TYPE.EMAIL.ordinal
                )
            }
            R.id.loginWithFacebookContainer -> { FacebookAuth.auth( this ) }
            R.id.loginWithGoogleContainer -> { GoogleAuth.auth( this ) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInstance = this
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(application)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setContentView(R.layout.dominiclub_activity_main)
        WindowCompat.setDecorFitsSystemWindows( window, false )
        // If no insets controller is returned, the elvis return leaves onCreate early, which skips
        // FacebookAuth.init and the loading below.
        ViewCompat.getWindowInsetsController(window.decorView)?.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            // Hide both the status bar and the navigation bar
            hide(WindowInsetsCompat.Type.systemBars())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, content may extend into the display cutout on the short
                // edges.
                window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        } ?: return

        FacebookAuth.init(m_facebookCallbackManager )

        // Input is disabled until updateDominiClubInfo's callback in continueLoading builds the
        // GUI and turns it back on.
        startLoading( true )
        continueLoading()
    }

    private fun continueLoading() {
        Helper.updateDominiClubInfo( this ) {
            setupGui()
            startLoading( false )
        }
    }

    /**
     * Input and the progress bar are always switched together, so the screen never accepts taps
     * while the spinner shows.
     */
    fun startLoading( needToStart: Boolean ) {
        val pBar = findViewById<ProgressBar>(R.id.progressBar)
        if( needToStart ) {
            Helper.enableUserInput( this, false )
            pBar.visibility = View.VISIBLE
        } else {
            Helper.enableUserInput( this, true )
            pBar.visibility = View.GONE
        }
    }

    override fun onActivityResult( requestCode: Int, resultCode: Int, data: Intent? ) {
        super.onActivityResult( requestCode, resultCode, data )
        // Each result goes to the Facebook manager first, whatever its request code.
        m_facebookCallbackManager.onActivityResult( requestCode, resultCode, data )

        // Only the Google code, 3, is processed here; any other code, including email's 1, only
        // logs a warning.
        if( requestCode == SIGN_IN_TYPE.GOOGLE.ordinal )
            GoogleAuth.processAuth( this, resultCode, data )
        else
            Log.w( TAG, "Check flag" )
    }

    /**
     * Signs out of the club Firebase app, then clears the stored user id and rebuilds the GUI
     * through onLogout, and finally tells native code the club screen closed.
     */
    private fun logout() {
        val firebaesApp = Helper.getDominiClubFirebaseInstance()

        startLoading( true )

        FirebaseAuth.getInstance( firebaesApp ).signOut()
        onLogout()
        startLoading( false )

        onDominiClubClosedCallback()
    }

    private fun onLogout() {
        startLoading( true )

        // The GUI is rebuilt and input re-enabled only inside the deletion callback, after
        // Helper.onLogout.
        UserInfoHelper.deleteUserId( this ) {
            Helper.onLogout()
            setupGui()
            startLoading( false )
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here shows login changes made in another activity, such as email sign-in,
        // when the user returns.
        setupGui()
    }

    fun onLogin() {
        startLoading( true )
        val crtFirebaseUser = UserInfoHelper.getCrtFirebaseUser()
            ?: throw Exception( "Error while calling UserInfoHelper.getCrtFirebaseUser()!" )

        UserInfoHelper.saveUserId( crtFirebaseUser.uid )

        // The local balance is sent first, and club info is refreshed only after it, so the GUI
        // and the native login callback see the refreshed state.
        Helper.sendLocalBallance( this, Helper.m_gameInfo ) {
            Helper.updateDominiClubInfo( this ) {
                setupGui()
                onLoginCallback()
                startLoading( false )
            }
        }
    }

    fun onRegistration( _signInType: Int, _hasEmailConsent: Boolean ) {
        startLoading( true )

        // Sends the signed-in club Firebase user's id as JSON, such as {"<field>":"<id>"}, with the
        // registration event; onLogin stores that id only afterwards.
        val eventParams = mapOf(
            ServerHelper.EventParam.USER_ID.fieldName to ( UserInfoHelper.getCrtFirebaseUser()?.uid ?: "" )
        )
        InviteEvent.sendAnalytics(
            this,
            ServerHelper.Events.REGISTRATION_USER.fieldName,
            JSONObject( eventParams ).toString()
        )

        // Native code receives the sign-in type ordinal and the email consent flag; loading is
        // switched off right after, without waiting for anything.
        onRegistrationCallback( _signInType, _hasEmailConsent )
        startLoading( false )
    }

    /**
     * Picks the message in order: no connection first, then a Google or Facebook specific text,
     * and otherwise the email text, which is also used for APPLE.
     */
    fun signInFailed( _signInType: SIGN_IN_TYPE, _exceptionMsg: String? = null ) {
        startLoading( false )
        var resId: Int = R.string.email_sign_in_failed

        if( !Helper.isInternetAvailable( this ) ) {
            resId = R.string.token_no_connection
        } else {
            when( _signInType ) {
                SIGN_IN_TYPE.GOOGLE -> {
                    resId = R.string.google_sign_in_failed
                }
                SIGN_IN_TYPE.FACEBOOK -> {
                    resId = R.string.facebook_sign_in_failed
                }
                else -> {}
            }
        }

        // The exception text goes on a second line, so FACEBOOK online with "timeout" shows the
        // Facebook failure text, a newline and "timeout".
        val msg: String = if( _exceptionMsg != null )
            getString(resId) + "\n" + _exceptionMsg
        else
            getString(resId)

        Toast.makeText( this, msg, Toast.LENGTH_LONG ).show()
    }

}
