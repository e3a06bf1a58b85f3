/*
 * Handles a successful ticket submit and first shows a success toast chosen by edit or add mode.
 * For a new ticket it notifies the external callback, passes the result to the binders and opens
 * the ticket details for signed-in users. For an edit it instead finishes the form with the ticket
 * serialized to JSON.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.R

class CreateTicketSuccessHandler(private val binder: AddEditTicketBinder): (Ticket) -> Unit {
    override fun invoke(data: Ticket) {
        binder.uiHandler?.showToast(
            binder.deskCommonUtil.getString(
                binder.context,
                if(binder.isTicketEdit) R.string.DeskPortal_Submitticket_update_success_msg
                else R.string.DeskPortal_Submitticket_success_msg
            )
        )
        if (!binder.isTicketEdit) {
            if (data != null) {
                binder.ticketUtil.createTicketCallback?.onTicketCreated(data)
            } else {
                binder.ticketUtil.createTicketCallback?.onException(null)
            }

            // The flag is true only for guests, who are then not taken to the details screen
            // below.
            binder.setResultToBinders(!binder.prefUtil.isUserSignedIn())

            if (binder.prefUtil.isUserSignedIn()) {
                binder.navigateToTicketDetails(data)
            }
        } else {
            binder.setResultAndFinishForm(Bundle().apply {
                putString("ticketDetails", binder.gson.toJson(data))
            })
        }
    }
}
