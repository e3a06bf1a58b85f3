/*
 * Stand-in for the Zoho Desk portal SDK's common helpers (com.zoho.desk.asap.common.utils): resource look-ups and
 * count formatting for binders, and whether the portal user is signed in.
 */
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import java.text.NumberFormat

object DeskCommonUtil {
    fun getString(context: Context, resId: Int): String = context.getString(resId)

    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** "12500" gives "12,500" (in the default locale); null or a non-number gives "0". */
    fun getFormattedCount(count: String?): String =
        NumberFormat.getIntegerInstance().format(count?.toLongOrNull() ?: 0L)
}

class PrefUtil(private val context: Context) {
    fun isUserSignedIn(): Boolean = ZohoDeskPortalSDK.getInstance(context).isUserSignedIn
}
