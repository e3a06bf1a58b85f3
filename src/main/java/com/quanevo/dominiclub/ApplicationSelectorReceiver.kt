package com.quanevo.dominiclub

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.json.JSONObject

/**
 * Told by the invite chooser which app the user picked; reports the invite once per picked app.
 */
class ApplicationSelectorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.packageName ?: return
        InviteEvent.sendAnalyticsEngine(ServerHelper.Events.INVITE_FRIENDS.fieldName + "_" + app,
            ServerHelper.Events.INVITE_FRIENDS.fieldName, JSONObject(mapOf(
                ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId())).toString())
    }
}
