/*
 * Checks how TicketsRepository callbacks write ticket data into ticketsDatabase and what they pass
 * on. Each callback is built with the repository and request arguments, invoked directly with a
 * parsed response or an exception, and then the DAO rows are read back. The tests cover list
 * paging and error rules, splitting conversation items into thread and comment rows, saving single
 * comments and threads, status and detail updates, and caching accounts, layouts and products only
 * for an unsearched first page.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPAccounts
import com.zoho.desk.asap.api.response.Layouts
import com.zoho.desk.asap.api.response.ProductsList
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.api.response.TicketConversation
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.ConversationEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketsCacheTest {
    private val repo = TicketsRepository()
    private val db = repo.ticketsDatabase
    private inline fun <reified T> json(text: String): T = Gson().fromJson(text, T::class.java)
    /**
     * Every ticket gets department 5 so it matches the "Open", "mine", "5" filter that cached()
     * reads.
     */
    private fun page(vararg ids: String) = json<TicketsList>("{data:[" + ids.joinToString { "{id:'$it',departmentId:'5'}" } + "]}")
    /**
     * Reads the cached ticket ids with the same filter the list callbacks are built with.
     */
    private fun cached() = db.ticketDAO().checkConditionAndGetTickets("Open", "mine", "5", "").map { it.id }

    @Test
    fun ticketPagesSyncIntoTheCacheAndErrorsKeepOrClearIt() {
        val errors = ArrayList<Int>()
        var shown: List<String?> = emptyList()
        // shown keeps only the most recently delivered list, not the whole cache.
        fun callback(page: Int) = TicketsListCallback(repo, page, "Open", "mine", "5", "", { errors += it.errorCode }) { list, _, _ ->
            shown = list.map { it.id }
        }
        callback(1).onTicketsListDownloaded(page("1", "2"))
        // Page 2 appends to the cache but delivers only its own rows, so shown is just "3" while
        // the cache holds 1, 2, 3.
        callback(2).onTicketsListDownloaded(page("3"))
        assertEquals(listOf("3"), shown)
        assertEquals(listOf("1", "2", "3"), cached())
        // A new first page replaces the whole cache.
        callback(1).onTicketsListDownloaded(page("4"))
        assertEquals(listOf("4"), cached())
        // Code 101 keeps the cache and an error on page 2 keeps it too; only 500 on page 1 clears
        // it. Every error still reaches the error callback, giving 101, 500, 500.
        callback(1).onException(ZDPortalException(101, "offline"))
        assertEquals(listOf("4"), cached())
        callback(2).onException(ZDPortalException(500, "later page"))
        assertEquals(listOf("4"), cached())
        callback(1).onException(ZDPortalException(500, "server"))
        assertEquals(emptyList<String>(), cached())
        // An empty page and a null data list are each reported as 104.
        callback(2).onTicketsListDownloaded(page())
        callback(1).onTicketsListDownloaded(json("{data:null}"))
        assertEquals(listOf(101, 500, 500, 104, 104), errors)
    }

    @Test
    fun conversationItemsAreSavedAsThreadOrCommentByType() {
        var saved: List<ConversationEntity> = emptyList()
        // Type "thread" gives a thread entity, while "comment" and any other type, here "note",
        // give a comment entity.
        val items = json<TicketConversation>("{data:[{id:'t1',type:'thread'},{id:'c1',type:'comment'},{id:'x1',type:'note'}]}")
        // The three items on page 1 are delivered with more set to false.
        ConversationDownloadCallback(repo, "9", 1, { list, more, _ -> saved = list; assertTrue(!more) }, {}).onConversationDownloaded(items)
        assertEquals(listOf(TicketThreadEntity::class.java, TicketCommentEntity::class.java, TicketCommentEntity::class.java), saved.map { it.javaClass })
        assertEquals(listOf("t1"), db.ticketThreadDAO().rows.filter { it.ticketId == "9" }.map { it.id })
        assertEquals(listOf("c1", "x1"), db.ticketCommentDAO().rows.filter { it.ticketId == "9" }.map { it.id })

        // A 500 on the first page leaves both the thread rows and the comment rows empty.
        ConversationDownloadCallback(repo, "9", 1, { _, _, _ -> }, {}).onException(ZDPortalException(500, "server"))
        assertTrue(db.ticketThreadDAO().rows.isEmpty() && db.ticketCommentDAO().rows.isEmpty())
    }

    @Test
    fun commentAndThreadAreSavedAndReadBack() {
        var comment: TicketCommentEntity? = null
        // The saved comment gets type "comment" and the ticket id from the callback, with content
        // and attachment ids from the response.
        TicketCommentSaveCallback(repo, "9", { comment = it }, {}).onTicketComment(json<TicketComment>("{id:'c1',content:'hi',attachmentIds:['a']}"))
        assertEquals(listOf("comment", "9", "hi", "a"), comment!!.run { listOf(type, ticketId, content, attachmentIds!![0]) })

        var thread: TicketThreadEntity? = null
        // With no thread id, the ticket id comes from the argument; in the second call the ticket
        // id is null and "t1" is given, yet ticket 9 comes back, so it is taken from the stored
        // thread t1, whose content is replaced.
        ThreadDetailsSaveCallback(null, { thread = it }, repo, "9", {}).onThreadDetailsCallback(json<TicketThread>("{id:'t1',content:'first'}"))
        assertEquals(listOf("thread", "9", "first"), thread!!.run { listOf(type, ticketId, content) })
        ThreadDetailsSaveCallback("t1", { thread = it }, repo, null, {}).onThreadDetailsCallback(json<TicketThread>("{id:'t1',content:'edited'}"))
        assertEquals(listOf("thread", "9", "edited"), thread!!.run { listOf(type, ticketId, content) })

        // Deleting c1 leaves no comment rows.
        CommentDeleteSyncCallback(repo, "c1", {}, {}).onCommentDeleted()
        assertTrue(db.ticketCommentDAO().rows.isEmpty())
    }

    @Test
    fun ticketStatusAndDetailsAreUpdatedInTheCache() {
        // Seeds ticket 42 through a first page so the status update has a cached row to change.
        TicketsListCallback(repo, 1, "Open", "mine", "5", "", {}, { _, _, _ -> }).onTicketsListDownloaded(page("42"))
        var done = false
        // The response is null here, so the new status comes from the callback argument and ticket
        // 42 ends up Closed.
        TicketStatusCallback(repo, "42", "Closed", { done = true }, {}).onTicketDetailsCallback(null)
        TicketStatusCallback(repo, "43", "Closed", {}, {}).onTicketDetailsCallback(null)
        assertTrue(done)
        assertEquals("Closed", db.ticketDAO().getTicket(42)!!.status)

        var reported: Ticket? = null
        val details = json<Ticket>("{id:'42',subject:'Lost save',status:'On Hold',departmentId:'5'}")
        // The ticket is passed on unchanged, its subject and status overwrite the cached row, and
        // the row still matches the filter.
        TicketDetailsCacheCallback(repo, { reported = it }, {}).onTicketDetailsCallback(details)
        assertEquals(details, reported)
        assertEquals(listOf("Lost save", "On Hold"), db.ticketDAO().getTicket(42)!!.run { listOf(subject, status) })
        assertEquals(listOf("42"), cached())
    }

    @Test
    fun accountsLayoutsAndProductsAreCachedOnlyForAnUnsearchedFirstPage() {
        val accounts = json<ASAPAccounts>("{data:[{id:'a1'}]}")
        // A search of "acme" and page 2 are not cached; a first page whose search is blank (" ")
        // is.
        AccountsDownloadCallback(1, "acme", repo) { _, _ -> }.onAccountsDownloaded(accounts)
        AccountsDownloadCallback(2, null, repo) { _, _ -> }.onAccountsDownloaded(accounts)
        assertTrue(repo.accounts.isEmpty())
        AccountsDownloadCallback(1, " ", repo) { _, _ -> }.onAccountsDownloaded(accounts)
        assertEquals(listOf("a1"), repo.accounts.map { it.id })
        var passedOn: List<Any>? = null
        // An exception on page 2 clears the cached accounts and still gives the list callback an
        // empty list.
        AccountsDownloadCallback(2, null, repo) { list, _ -> passedOn = list }.onException(null)
        assertTrue(repo.accounts.isEmpty() && passedOn!!.isEmpty())

        // Layouts are stored per department id.
        LayoutsDownloadCallback(repo, "dept5", {}, {}).onLayoutsDownloaded(json<Layouts>("{data:[{id:'l1'}]}"))
        assertEquals("l1", repo.layouts["dept5"]!![0].id)

        val products = json<ProductsList>("{data:[{id:'p1'}]}")
        // Products follow the same rule: only page 1 without a search fills repo.products, keyed
        // by department.
        ProductsDownloadCallback(1, "game", repo, "dept5", { _, _ -> }, {}).onProductsDownloaded(products)
        ProductsDownloadCallback(2, null, repo, "dept5", { _, _ -> }, {}).onProductsDownloaded(products)
        assertTrue(repo.products.isEmpty())
        ProductsDownloadCallback(1, null, repo, "dept5", { _, _ -> }, {}).onProductsDownloaded(products)
        assertEquals("p1", repo.products["dept5"]!![0].id)
        // error starts non-null, so the assertion proves the error callback ran with null for a
        // response that has no data.
        var error: ZDPortalException? = ZDPortalException(0, "")
        ProductsDownloadCallback(1, null, repo, "dept5", { _, _ -> }, { error = it }).onProductsDownloaded(ProductsList())
        assertEquals(null, error)
    }
}
