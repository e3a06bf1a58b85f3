/*
 * Finds the current user id by opening a DBHelper on each provider URI from getDCContentProviders
 * in turn and reading the USER_ID key once that helper reports ready. The search stops at the
 * first provider that holds an id. If none holds one, the DCContentProvider content URI is opened
 * last. In both cases the constructor's onComplete runs. The instance is stored statically, so the
 * companion functions read, save and delete the id through whichever DBHelper was assigned most
 * recently.
 */
package com.quanevo.dominiclub

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.quanevo.dominiclub.DBHelper.staticFields.dbKeys
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

// Looks up the user id in the known content providers one after another, ending with our own one
class UserInfoHelper(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {

    private var m_contentProviders: ArrayList<String> = arrayListOf<String>()
    /**
     * Index of the provider being searched; it only increases, so each provider is tried at most
     * once per instance.
     */
    private var m_crtContentProvider = 0
    /**
     * A separate index for deletion, which deleteUserId resets to 0 before each pass.
     */
    private var m_crtContentProviderToDeleteFrom = 0
    private var m_onComplete = {}
    private var m_dbHelper: DBHelper? = null

    private fun continueFindUserId(fragmentActivity: FragmentActivity) {
        m_crtContentProvider++
        findUserIdFromContentProviders(fragmentActivity)
    }

    private fun continueLoading() {
        m_onComplete()
    }

    private fun findUserIdFromContentProviders(fragmentActivity: FragmentActivity) {
        val crtContentProviderString = m_contentProviders.getOrNull(m_crtContentProvider)
        if (crtContentProviderString == null) {
            m_dbHelper =
                DBHelper(
                    fragmentActivity,
                    DCContentProvider.Companion.contentProviderStuff.contentUri
                ) { continueLoading() }
            return
        }
        val providerUri = Uri.parse(crtContentProviderString)
        m_dbHelper = DBHelper(fragmentActivity, providerUri) {
            val userId = m_dbHelper?.getValue(dbKeys.USER_ID._key)
            if (userId != null) {
                // An id from a provider that isOurProvider accepts is kept as it is; an id from
                // any other provider is passed to saveUserId, and then the find-user callback runs
                // if one is set.
                if (!DCContentProvider.isOurProvider(crtContentProviderString)) {
                    saveUserId(userId)
                    m_callbackFindUser?.invoke()
                }
                continueLoading()
            } else
                continueFindUserId(fragmentActivity)
        }
    }

    private fun removeUserIdFromContentProviders(
        fragmentActivity: FragmentActivity,
        onComplete: () -> Unit
    ) {
        val crtContentProviderString = m_contentProviders.getOrNull(m_crtContentProviderToDeleteFrom)
        // After the last listed provider, the DCContentProvider content URI is opened, and only
        // then is onComplete called.
        if (crtContentProviderString == null) {
            m_dbHelper = DBHelper(
                fragmentActivity,
                DCContentProvider.Companion.contentProviderStuff.contentUri
            ) { onComplete() }
            return
        }
        val providerUri = Uri.parse(crtContentProviderString)
        m_dbHelper = DBHelper(fragmentActivity, providerUri) {
            // Removes the key only where it is present, then moves to the next provider either
            // way.
            if (m_dbHelper?.getValue(dbKeys.USER_ID._key) != null)
                m_dbHelper?.removeValue(dbKeys.USER_ID._key)
            m_crtContentProviderToDeleteFrom++
            removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
    }

    init {
        m_instance = this
        m_contentProviders = DCContentProvider.getDCContentProviders(fragmentActivity)
        m_onComplete = onComplete

        // The search is handed to Helper.runOnMainThread instead of running inside the
        // constructor, after all fields are set.
        Helper.runOnMainThread {
            findUserIdFromContentProviders(fragmentActivity)
        }
    }

    companion object staticFields {

        private var m_instance: UserInfoHelper? = null
        /**
         * Set through setCallbackFindUserStatic, and invoked only when an id is found in a
         * provider other than the app's own.
         */
        private var m_callbackFindUser: (() -> Unit)? = null

        private fun getInstance(): UserInfoHelper? {
            return m_instance
        }

        fun getCrtFirebaseUser(): FirebaseUser? {
            return FirebaseAuth.getInstance(Helper.getDominiClubFirebaseInstance()).currentUser
        }

        @JvmStatic
        fun setCallbackFindUserStatic(onCompleteLocal: () -> Unit) {
            m_callbackFindUser = onCompleteLocal
        }

        fun getCrtUserId(): String {
            // Returns an empty string until an instance exists and its helper is assigned, and
            // also when USER_ID is absent.
            val instance = getInstance() ?: return ""
            instance.m_dbHelper?.let { return instance.m_dbHelper?.getValue(dbKeys.USER_ID._key) ?: "" }
            return ""
        }

        @JvmStatic
        fun isLoggedIn(): Boolean {
            return getCrtUserId().length > 0
        }

        fun saveUserId(userId: String) {
            val instance = getInstance() ?: return
            instance.m_dbHelper?.let { instance.m_dbHelper?.setValue(dbKeys.USER_ID._key, userId) }
        }

        fun deleteUserId(fragmentActivity: FragmentActivity, onComplete: () -> Unit) {
            // Without an instance nothing is removed and onComplete is never called.
            val instance = getInstance() ?: return
            instance.m_crtContentProviderToDeleteFrom = 0
            instance.removeUserIdFromContentProviders(fragmentActivity, onComplete)
        }
    }
}
