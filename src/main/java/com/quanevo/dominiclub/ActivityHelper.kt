/*
 * Starts the club screen when Helper reports a connection, or NIActivity otherwise, from the given
 * activity.
 */
package com.quanevo.dominiclub

import android.content.Intent
import androidx.fragment.app.FragmentActivity

class ActivityHelper {
    companion object {
        @JvmStatic
        fun showClubActivity( activity: FragmentActivity ) {
            val intent = when( Helper.isInternetAvailable( activity ) ) {
                true -> Intent( activity, DCActivity::class.java )
                false -> Intent( activity, NIActivity::class.java )
            }
            activity.startActivity( intent )
        }
    }
}
