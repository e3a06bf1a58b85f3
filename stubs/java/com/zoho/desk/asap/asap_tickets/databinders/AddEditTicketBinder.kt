/*
 * Stand-in for the Zoho Desk portal SDK's submit-ticket form binder AddEditTicketBinder and its SearchState
 * (com.zoho.desk.asap.asap_tickets.databinders). The form's screen is not rebuilt: the binder keeps what the form
 * would show (loading flag, error message, result), and the CreateTicketCallback is the one ZDPortalSubmitTicket
 * registered.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.asap.common.utils.PrefUtil
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler

class AddEditTicketBinder(context: Context) : ZDPortalDetailsBinder(context) {
    val ticketUtil = TicketUtil
    val prefUtil = PrefUtil(context)
    val gson = Gson()
    var isTicketEdit = false
    var isDataLoading = false
        private set
    var errorMessage: String? = null
        private set
    /** What the form hands back when it closes: the ticket to open, or the result bundle. */
    var result: Any? = null
        private set

    fun hideLoader() {
        isDataLoading = false
    }

    fun setIsdataloading(loading: Boolean) {
        isDataLoading = loading
    }

    fun setServerErrorMsg(message: String) {
        errorMessage = message
    }

    fun handleErrorToast(exception: ZDPortalException) {
        uiHandler?.showToast(exception.errorMsg ?: errorMessage.orEmpty())
    }

    fun setResultToBinders(isGuest: Boolean) {
        result = isGuest
    }

    fun navigateToTicketDetails(ticket: Ticket) {
        result = ticket
    }

    fun setResultAndFinishForm(bundle: Bundle) {
        result = bundle
    }
}

class SearchState(var listUIHandler: ZPlatformOnListUIHandler?) {
    var searchText: String? = null
    var isDebouncing = false
}
