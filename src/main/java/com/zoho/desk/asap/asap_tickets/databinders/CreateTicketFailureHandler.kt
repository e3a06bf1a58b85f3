/*
 * Handles a failed ticket create or update: it reports the exception to the external callback,
 * hides the loader, and shows an error message chosen by edit or add mode along with a toast. It
 * then redraws the top navigation bar and clears the binder's loading flag.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class CreateTicketFailureHandler(private val binder: AddEditTicketBinder) :
    (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {

        // The external callback gets the raw exception before any UI state on the binder changes.
        binder.ticketUtil.createTicketCallback?.onException(exception)

        binder.hideLoader()

        binder.setServerErrorMsg(
            binder.deskCommonUtil.getString(
                binder.context,
                if (binder.isTicketEdit)
                    R.string.DeskPortal_Toastmsg_update_ticket_failure
                else
                    R.string.DeskPortal_Toastmsg_add_ticket_failure
            )
        )
        binder.handleErrorToast(exception)
        binder.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        binder.setIsdataloading(false)
    }
}
