/*
 * Tests the ticket form's submit handlers and its search debounce. AddEditTicketBinder is set up
 * with no bundle and a detail UI handler that logs toasts and renders into events, so each phase
 * compares the exact order of UI side effects. The create handlers are expected to show a toast,
 * forward to the callback registered on ZDPortalSubmitTicket and set binder.result. The debounce
 * test shows that a clear is posted to the main looper, while a search runs at once.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import android.os.Looper
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TicketFormTest {
    /**
     * Shared log of UI and callback events in call order; it is cleared between phases so each
     * assertion sees only one phase.
     */
    private val events = ArrayList<String>()
    private val ui = object : ZPlatformOnDetailUIHandler {
        override fun renderSegmentUI(segmentType: ZPSegmentType) { events += "render $segmentType" }
        override fun updateSegmentItemUI(segmentType: ZPSegmentType, item: ZPlatformViewData) {}
        override fun showToast(message: String) { events += "toast $message" }
    }
    private val binder = AddEditTicketBinder(RuntimeEnvironment.getApplication()).apply {
        initialize(null, {}, {}, ui, object : ZPlatformOnNavigationHandler {})
    }

    @Test
    fun createTicketHandlersReachTheRegisteredCallback() {
        ZDPortalSubmitTicket.setCreateTicketCallback(object : ZDPortalCallback.CreateTicketCallback {
            override fun onTicketCreated(ticket: Ticket) { events += "created ${ticket.id}" }
            override fun onException(exception: ZDPortalException?) { events += "failed ${exception?.errorCode}" }
        })
        val ticket = Gson().fromJson("{id:'42'}", Ticket::class.java)
        // On create, the toast comes before the registered callback and result becomes true.
        CreateTicketSuccessHandler(binder).invoke(ticket)
        assertEquals(listOf("toast Ticket submitted", "created 42"), events)
        assertEquals(true, binder.result)

        events.clear()
        binder.setIsdataloading(true)
        // A failure forwards the error code first, then toasts the server message, re-renders the
        // top navigation bar, stores a fixed error message and ends loading.
        CreateTicketFailureHandler(binder).invoke(ZDPortalException(500, "Server error"))
        assertEquals(listOf("failed 500", "toast Server error", "render topNavigationBar"), events)
        assertEquals("Could not submit the ticket", binder.errorMessage)
        assertFalse(binder.isDataLoading)

        events.clear()
        // In edit mode the toast says updated, the registered callback is not called, and result
        // becomes a Bundle holding the ticket as JSON under "ticketDetails".
        binder.isTicketEdit = true
        CreateTicketSuccessHandler(binder).invoke(ticket)
        assertEquals(listOf("toast Ticket updated"), events)
        assertEquals("{\"id\":\"42\"}", (binder.result as Bundle).getString("ticketDetails"))
    }

    @Test
    fun searchDebounceClearsBelowTwoCharactersAndSearchesOtherwise() {
        val state = SearchState(object : ZPlatformOnListUIHandler {
            override fun clearData() { events += "clear" }
            override fun search(query: String?) { events += "search $query" }
        })
        state.isDebouncing = true
        // The text is trimmed before the length check, so " a " counts as one character and clears
        // instead of searching.
        state.searchText = " a "
        runBlocking { SearchDebounce(state).runSearch() }
        // The clear is posted to the main looper, so nothing is logged until the looper is idled.
        assertNull(events.firstOrNull())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("clear"), events)
        assertFalse(state.isDebouncing)

        // " ab " trims to two characters, which is enough to search, and the search is logged
        // without idling the looper.
        state.searchText = " ab "
        runBlocking { SearchDebounce(state).runSearch() }
        assertEquals(listOf("clear", "search ab"), events)
    }
}
