/*
 * Builds an invite link to this app's Play Store page that carries the current user id as
 * invitedBy. It saves the link in shared preferences, puts it into a localized message and opens
 * the system share chooser. The app the user picks is reported by broadcast to
 * ApplicationSelectorReceiver. For incoming links, onLinkReceived reads the invitedBy value,
 * stores it in the game info and sends an install analytics event.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

class DynamicLinkHelper {
    companion object staticFields {
        fun stage1LinkGeneration(activity: Activity) {
            val link = Uri.parse(getGPLinkByPkg(activity.packageName, false)).buildUpon()
                .appendQueryParameter("invitedBy", UserInfoHelper.getCrtUserId()).build().toString()
            activity.getSharedPreferences("DominiClub", Context.MODE_PRIVATE).edit().putString(STORED_INVITE_LINK_KEY, link).apply()
            stage2TextGeneration(activity, link)
        }
        private const val STORED_INVITE_LINK_KEY = "STORED_INVITE_LINK_KEY"

        /**
         * The placeholder is replaced as plain text, so if the string resource lacks it, the
         * shared message contains no link.
         */
        fun stage2TextGeneration(activity: Activity, inviteLink: String) {
            // run native share dialog:
            val textToShare: String = activity.getString(R.string.token_invite_friend_msg)
                .replace("%game_dynamic_link%", inviteLink)

            showShareDialogInternal(activity, textToShare)
        }

        @JvmStatic
        fun showShareDialog(activity: Activity) {
            stage1LinkGeneration(activity)
        }

        private fun showShareDialogInternal(activity: Activity, textToShare: String ) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. FLAG_MUTABLE lets
            // the system add the chosen component before it broadcasts to the receiver.
            val pendingIntent = PendingIntent.getBroadcast(
                activity,
                0,
                Intent(activity, ApplicationSelectorReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // create the send intent
            val shareIntent =
                Intent(Intent.ACTION_SEND)
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare)

            // create the chooser
            val chooserIntent = Intent.createChooser(
                shareIntent,
                activity.getString(R.string.token_invite_friend),
                pendingIntent.intentSender
            )

            activity.startActivity(chooserIntent)
        }

        /**
         * shortLink selects the market: scheme; otherwise the link is the https Play Store URL.
         */
        fun getGPLinkByPkg(id: String, shortLink: Boolean): String {
            return if (shortLink) "market://details?id=$id" else "https://play.google.com/store/apps/details?id=$id"
        }

        @JvmStatic
        fun onLinkReceived(activity: Activity, deeplink: String) {
            // should contain invitedBy param with user ID value:
            val uri = Uri.parse(Uri.decode(deeplink))
            for (irParam in uri.queryParameterNames ) {
                // looking for param named as "invitedBy":
                if(irParam == "invitedBy") {
                    val irUserId = uri.getQueryParameter(irParam)

                    if(irUserId != null) {
                        // save invite ID:
                        Helper.staticFields.m_gameInfo.m_invitedBy = irUserId

                        if(irUserId.isNotEmpty()) {
                            InviteEvent.sendAnalyticsEngine(ServerHelper.Events.UNIQUE_ID_INSTALL_FRIENDLINK.fieldName,
                                ServerHelper.Events.INSTALL_FRIENDLINK.fieldName, JSONObject(mapOf(
                                    ServerHelper.EventParam.UNUQIE_ID.fieldName to irUserId)).toString())
                        }
                    }
                    // Only the first invitedBy parameter is handled, even when its value is null.
                    return
                }
            }
        }
    }
}
